package gen;

/**
 * Holds the running JVM's version as a single comparable integer.
 */
public class LJavaVersion {

private static int version;

/**
 * Read once, at class load, from the java.version system property.
 */
static
{
String szVerStr = System.getProperty("java.version");
version = stringVersionToInt(szVerStr);
}

/**
 * For 1.x versions, major and minor are read from fixed character positions 0 and 2, so the input
 * must follow the d.d.x layout. Newer versions ("17.0.15", "21") rank by their first number, above
 * every 1.x version.
 */
public static int stringVersionToInt(String szVersion)
{
// Check if a patch version is included.
int index = szVersion.indexOf("-");
if ( index > 0 ) szVersion = szVersion.substring(0, index);
// Check for the newer scheme, whose first number is the release.
String sFirst = szVersion.split("\\.")[0];
if ( !sFirst.equals("1") ) return Integer.parseInt(sFirst) * 100000;
// Check for an update.
int underIndex = szVersion.indexOf("_");
String sUpdate = null;
if ( underIndex > 0 ) sUpdate = szVersion.substring(underIndex + 1);
// Extract the java version.
String sMajor = szVersion.substring(0, 1);
// Example: "1.6.0_20" gives major 1, minor 6, micro 0 and update 20.
String sMinor = szVersion.substring(2, 3);
String sMicro = null;
if ( underIndex > 0 )
    sMicro = szVersion.substring(4, underIndex);
else
    sMicro = szVersion.substring(4);
int iMajor = Integer.parseInt(sMajor);
int iMinor = Integer.parseInt(sMinor);
int iMicro = Integer.parseInt(sMicro);
int iUpdate = 0;
if ( sUpdate != null ) iUpdate = Integer.parseInt(sUpdate);
// Merge back into an integer value.
iMajor *= 10000;
iMinor *= 1000;
iMicro *= 100;
// Continuing the example: 10000 + 6000 + 0 + 20 = 16020.
int iFinalVer = iMajor + iMinor + iMicro + iUpdate;
return iFinalVer;
}

/**
 * Both strings go through the same encoding, so comparing the integers orders the versions.
 */
public static boolean isVersionAtLeast(String sVer)
{
int iVersion = stringVersionToInt(sVer);
if ( version >= iVersion ) return true;
return false;
}

public static boolean isVersionLessThan(String sVer)
{
int iVersion = stringVersionToInt(sVer);
if ( version < iVersion ) return true;
return false;
}

}
