/*
 * Turns one spreadsheet cell into a Lua value followed by a comma, appended by Csv2Lua to the
 * entry of its row. The hosting script binding supplies the cell; the top-level statements copy
 * the bindings it needs into static fields for the static Parse method, and the script's result is
 * Parse's string. An array column becomes a Lua table of its ';'-separated pieces, e.g. "1;2;3"
 * gives {1,2,3}, with int, short and float pieces bare and others quoted; any other column is
 * strCell as it stands, already quoted and escaped by CsvHelper.
 */
package com.evlarix.afk

import groovy.transform.Field

@Field
static def strCell
@Field
static String flatbufferType
@Field
static boolean isArray

strCell = getProperty("strCell")
flatbufferType = getProperty("flatbufferType").toString()
isArray = getProperty("isArray").asBoolean()

return Parse()

static String Parse() {
    if (!isArray) {
        return "${strCell},"
    }
    // An empty cell, or one that is not a quoted text, gives an empty table.
    if (!(strCell.length() > 2 && strCell.startsWith("\""))) {
        return "{},"
    }
    boolean isNumber = flatbufferType in ["int", "short", "float"]
    String[] bufferArray = strCell.substring(1, strCell.length() - 1).split(";")
    return "{" + bufferArray.collect { isNumber ? it : "\"${it}\"" }.join(",") + "},"
}
