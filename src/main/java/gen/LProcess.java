package gen;

//
// A process that reports progress through an LProcessInterface.

public interface LProcess
{
public static final int LPROCESS_COMPLETE = 0;
public static final int LPROCESS_FAILED = 1;
public static final int LPROCESS_STOPPED = 2;

/**
 * Returns one of the LPROCESS_ codes; LProcessDialog.Run counts only COMPLETE as success.
 */
public abstract int Process(LProcessInterface ProcessInterface);
}
