/*
 * Reads the first sheet of an .xlsx workbook into rows of strings, then turns single cell strings
 * into literal text according to a column's declared type. readCsv returns one String array per
 * row. getCellString and getCellStringForQa quote and escape text columns and default empty
 * numeric cells to "0". The two differ only in escaping: the normal variant escapes newlines and
 * quotes, while the QA variant strips them.
 */
package com.evlarix.afk

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import org.apache.poi.hssf.usermodel.HSSFDataFormatter
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.xssf.usermodel.XSSFCell
import org.apache.poi.xssf.usermodel.XSSFRow
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class CsvHelper {

    public static List<String[]> readCsv(File csvFile) {
        List result = new ArrayList()

        InputStream input = new FileInputStream(csvFile)
        try {
            XSSFWorkbook wb = new XSSFWorkbook(input)
            XSSFSheet sheet = wb.getSheetAt(0)

            int rowNum = sheet.getPhysicalNumberOfRows()
            // the column count is taken from the second row of the first sheet
            int colNum = sheet.getRow(1).getPhysicalNumberOfCells()

            // Rows are indexed from 0 up to the count of existing rows, so any gap in row indices
            // leads to a null row and an exception.
            for (int i = 0; i < rowNum; i++) {
                XSSFRow row = sheet.getRow(i)
                if(row == null) {
                    throw new RuntimeException("row is null: " + i)
                }
                // Every array takes the width of the second row, so extra cells in longer rows are
                // dropped and absent cells become "".
                String[] params = new String[colNum]
                for (int j = 0; j < colNum; j++) {
                    XSSFCell cell = row.getCell(j)

                    if (cell == null) {
                        params[j] = ""
                    } else {
                        // Numeric cells go through the data formatter so they read as shown in the
                        // sheet, while all other cells are forced to string type first.
                        if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
                            HSSFDataFormatter formatter = new HSSFDataFormatter()
                            params[j] = formatter.formatCellValue(cell)
                        } else {
                            cell.setCellType(Cell.CELL_TYPE_STRING)
                            params[j] = cell.getStringCellValue()
                        }
                    }
                }

                result.add(params)
            }
        } finally {
            input.close()
        }
        return result
    }

    public static String getCellString(String cell, ColumnInfo ci){
        switch (ci.columnType){
            case "string":
                return "\"" + escapeString(cell) + "\""
            case "int":
            case "short":
                // Groovy truth maps both null and "" to "0".
                return cell ? cell : "0"
            case "float":
                return getFloatString(cell)
            default:
                return cell
        }
    }

    public static String getCellStringForQa(String cell, ColumnInfo ci){
        switch (ci.columnType){
            case "string":
                return "\"" + escapeStringForQa(cell) + "\""
            case "int":
            case "short":
                return cell ? cell : "0"
            case "float":
                return getFloatString(cell)
            default:
                return cell
        }
    }

    public static String escapeStringForQa(String str){
        // Newlines, quotes and backslashes are simply removed, so "a\"b" becomes ab.
        return str.replace("\n", "").replace("\"", "").replace("\\", "")
    }

    public static String escapeString(String str){
        // Backslashes are removed first so that the ones added for newline and quote escapes
        // survive; a"b becomes a\"b.
        return str.replace("\\", "").replace("\n", "\\n").replace("\"", "\\\"")
    }

    private static String getFloatString(String cell) {
        if (!cell){
            return "0"
        }
        // percentages are turned into fractions, e.g. "50%" becomes 0.5
        if (cell.endsWith("%")) {
            return "" + (Float.parseFloat(cell.replace("%", "")) / 100)
        } else {
            // Values without a percent sign are returned unchanged.
            return cell
        }
    }
}
