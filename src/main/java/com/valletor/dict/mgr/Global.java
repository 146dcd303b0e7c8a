package com.valletor.dict.mgr;

/**
 * Holds the suggested title for the document the export picker creates.
 */
public class Global
{
    public static final String ImportExportFileName = "udm words";   // does NOT mean a full file name (no .txt extension)
}
