package gen;

//
// File helper functionality.

public class LFile
{

// To get the filename from filepath
public static String GetFileNameFromPath(String szFileName, String szFilePath )
{
    // Yields "" when there is no slash or the only slash is the first character.
    int lastSlashPos = szFilePath.lastIndexOf("/");
    if ( lastSlashPos <= 0 ) return "";
    szFileName = szFilePath.substring ( lastSlashPos + 1 );
    return szFileName;
}

}
