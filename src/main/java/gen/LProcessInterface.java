package gen;

/**
 * A long-running LProcess uses these calls to report progress and to poll for cancellation.
 */
public interface LProcessInterface
{

// To check for abort of whatever operation we're doing
public abstract boolean IsToStop();

public abstract void SetProgress(double Progress);

public abstract void SetStatus(int iLevel, String sStatus);

public abstract boolean Wait(int ms);
}
