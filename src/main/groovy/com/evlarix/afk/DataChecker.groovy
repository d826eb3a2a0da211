/*
 * Checks the int and short columns of a table before it is exported: every non-empty cell must be
 * a whole number within the column's range. readJsonFile loads ../bin/DataCheck.json, whose
 * {"Table": {"column": [min, max]}} entries set the range of an int column.
 */
package com.evlarix.afk

import groovy.json.JsonSlurper

class DataChecker {
    static def dataCheckCfg = [:]

    static void readJsonFile() {
        try {
            String jsonStr = new File("../bin/DataCheck.json").getText("utf-8")
            dataCheckCfg = new JsonSlurper().parseText(jsonStr)
        } catch (IOException e) {
            e.printStackTrace()
        }
    }

    static void checkData(List<ColumnInfo> columns, List<String[]> csv, String tableName) {
        def tableCfg = dataCheckCfg[tableName] ?: [:]
        for (ColumnInfo ci : columns) {
            long minVal, maxVal
            if (ci.columnType == "int") {
                def range = tableCfg[ci.columnName]
                if (range) {
                    ci.intMinVal = range[0]
                    ci.intMaxVal = range[1]
                }
                minVal = ci.intMinVal
                maxVal = ci.intMaxVal
            } else if (ci.columnType == "short") {
                minVal = ci.shortMinVal
                maxVal = ci.shortMaxVal
            } else {
                continue
            }
            for (String[] row : csv) {
                String cell = row[ci.colIdx]
                if (cell && !(cell.isLong() && cell.toLong() >= minVal && cell.toLong() <= maxVal)) {
                    throw new NumbericException("${tableName} ${ci.columnName} : id=${row[0]}  ${cell} not in [${minVal}, ${maxVal}]")
                }
            }
        }
    }
}
