/*
 * Holds one column's metadata (source position, per-target type names, numeric limits) and answers
 * whether it is multi-language or needed by the client.
 */
package com.evlarix.afk

class ColumnInfo {
    String columnName
    String columnType
    String flatbufferType
    int useType
    String languageType
    String desc
    int rowIdx
    int colIdx

    String javaFieldName
    String javaFieldType

    String csFieldName
    String csFieldType

    int intMinVal = Integer.MIN_VALUE
    int intMaxVal = Integer.MAX_VALUE
    int shortMaxVal = Short.MAX_VALUE
    int shortMinVal = -32767

    boolean isMultiLang() {
        return !languageType.equalsIgnoreCase("0")
    }

    boolean isClientNeed() {
        if (useType == 0) {
            return false
        }

        // Only use codes 1 and 2 pass, and only when the language code is "0".
        if (useType != 1 && useType != 2) {
            return false
        }

        if (!languageType.equalsIgnoreCase("0")) {
            return false
        }

        return true
    }
}
