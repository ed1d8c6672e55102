package gen;

// debugging/TRACING
//
// Debug and trace output hooks. Both are compiled out and do nothing.
//

public class LDebug
{
/**
 * Callers still build the argument string even though nothing is output.
 */
public static void LDEBUG(String szString)
{
}

public static void LTRACE(String szString)
{
}

private LDebug() {}
}
