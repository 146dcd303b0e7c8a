package com.valletor.dict.mgr;

/**
 * Export picks UDM when its radio button is checked, otherwise Gboard.
 */
public class FileFormat
{
    // 'UDM' and 'Gboard' file format for Import and Export

    public static final String UDM = "UDM";

    public static final String Gboard = "Gboard";
}
