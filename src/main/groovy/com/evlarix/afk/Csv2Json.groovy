/*
 * Writes the rows of a QA table as a JSON array, one object a row keyed by csFieldName, for the QA
 * tool. Rows whose width differs from the column count are dropped, as in the other exports.
 */
package com.evlarix.afk

class Csv2Json {

    static void generateQa(List<String[]> csv, List<ColumnInfo> columns, File jsonFile) {
        csv = csv.findAll { it.length == columns.size() }
        List<ColumnInfo> exported = columns.findAll { it.useType != 0 }
        jsonFile.withWriter("utf-8") { writer ->
            writer.println("[")
            for (int nRow = 0; nRow < csv.size(); nRow++) {
                String[] row = csv[nRow]
                String content = exported.collect { ci ->
                    "\"${ci.csFieldName}\":" + CsvHelper.getCellStringForQa(row[ci.colIdx], ci)
                }.join(",")
                writer.println("  {${content}}${nRow < csv.size() - 1 ? ',' : ''}")
            }
            writer.println("]")
        }
    }
}
