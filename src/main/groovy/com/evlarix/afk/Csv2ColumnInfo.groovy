/*
 * Reads the six header rows of a table (columnName, columnType, flatbufferType, useType,
 * languageType, desc) into one ColumnInfo for every cell of the header's width.
 */
package com.evlarix.afk

class Csv2ColumnInfo {

    static List<ColumnInfo> analyze(List<String[]> header) {
        List<ColumnInfo> columns = []
        for (int i = 0; i < header[0].length; i++) {
            ColumnInfo ci = new ColumnInfo()
            ci.columnName = header[0][i].trim()
            ci.columnType = header[1][i].trim()
            ci.flatbufferType = header[2][i].trim()
            String useType = header[3][i].trim()
            ci.useType = useType ? useType.toInteger() : 0
            ci.languageType = header[4][i].trim()
            ci.desc = header[5][i].trim()
            ci.colIdx = i
            ci.csFieldName = ci.columnName
            ci.csFieldType = getCsFieldType(ci)
            columns.add(ci)
        }
        return columns
    }

    // "[int] (required)" gives int[]; a struct such as FVector3 keeps its name; else the columnType.
    private static String getCsFieldType(ColumnInfo ci) {
        if (ci.flatbufferType.startsWith("[")) {
            return ci.flatbufferType.replace("(required)", "").replace("[", "").replace("]", "").trim() + "[]"
        }
        if (ci.flatbufferType.length() > 1 && !ci.flatbufferType.equals("csharp_partial")) {
            return ci.flatbufferType
        }
        return ci.columnType
    }
}
