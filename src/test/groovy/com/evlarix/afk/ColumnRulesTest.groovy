/*
 * Checks, without any files, how Csv2ColumnInfo reads a six-row header and how
 * DataChecker.checkData treats int cells. The shared header has one column for each column-type
 * rule: csharp_partial, empty, array, struct and plain.
 */
package com.evlarix.afk

import org.junit.Test

import static org.junit.Assert.fail

class ColumnRulesTest {
    List<String[]> header = [
            ["id", "name", "slots", "pos", "title"],
            ["int", "string", "string", "string", "string"],
            ["csharp_partial", "", "[int] (required)", "FVector3", ""],
            ["2", "", "1", " 3 ", "1"],
            ["0", "0", "0", "0", "1"],
            ["ID", "Name", "", "", ""],
    ].collect { it as String[] }

    @Test
    void analyzeReadsHeaderInColumnOrder() {
        List<ColumnInfo> columns = Csv2ColumnInfo.analyze(header)
        assert columns*.csFieldName == ["id", "name", "slots", "pos", "title"]
        // The useType cells " 3 " and "" show that cells are trimmed and that an empty cell reads
        // as 0.
        assert columns*.useType == [2, 0, 1, 3, 1]
        assert columns*.csFieldType == ["int", "string", "int[]", "FVector3", "string"]
        assert columns*.colIdx == [0, 1, 2, 3, 4]
        assert columns*.isMultiLang() == [false, false, false, false, true]
    }

    @Test
    void checkDataAcceptsWholeNumbersInRangeAndRejectsText() {
        List<ColumnInfo> columns = Csv2ColumnInfo.analyze(header)
        // Only id is an int column, so the other cells are never range-checked. The empty id in
        // the second row is skipped, and "1" is accepted.
        DataChecker.checkData(columns, [["1", "a", "1;2", "1,2,3", "x"], ["", "b", "", "", ""]].collect { it as String[] }, "Test")
        try {
            // "x1" fails isLong, so checkData throws before any range comparison. The message
            // names the table, the column and the row's first cell.
            DataChecker.checkData(columns, [["x1", "a", "", "", ""] as String[]], "Test")
            fail()
        } catch (NumbericException e) {
            assert e.message.startsWith("Test id : id=x1")
        }
    }
}
