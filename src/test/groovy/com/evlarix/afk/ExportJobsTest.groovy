/*
 * Runs the exporter end to end and checks what it writes. Each test gets its own temporary copy of
 * the example workspace. runMain starts Main in that copy's bin directory with a mode argument
 * ("1" client, "2" server) and, optionally, a ';'-separated list of workbooks. The tests then read
 * the generated files back as text or JSON. The failure tests first edit one Equipment.xlsx cell
 * with POI, then expect a nonzero exit code and an error message in the merged output.
 */
package com.evlarix.afk

import groovy.io.FileType
import groovy.json.JsonSlurper
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Test

import java.nio.file.Files

// Runs Main as the README does: a child process working in bin/ of a copy of the example workspace.
class ExportJobsTest {
    /**
     * This is an instance field, and JUnit 4 builds a new instance for each test, so every test
     * has a fresh directory and edits made by one test never reach another.
     */
    File dir = Files.createTempDirectory("afk").toFile()

    ExportJobsTest() {
        File example = new File("example")
        example.eachFileRecurse(FileType.FILES) { f ->
            String name = example.toPath().relativize(f.toPath()).toString()
            // Skipping the example's generated tree means every assertion sees only output from
            // this run. The output folders are then created empty.
            if (!name.startsWith("generated")) {
                File to = new File(dir, name)
                to.parentFile.mkdirs()
                to.bytes = f.bytes
            }
        }
        ["client/cs", "client/json", "client/fbs", "client/lua", "server/json", "qa/json"].each {
            new File(dir, "generated/$it").mkdirs()
        }
    }

    Map runMain(String... args) {
        // Main runs from the compiled classes plus the dependency classpath stored in
        // target/classpath.txt, so that file must exist before the tests run.
        String cp = new File("target/classes").absolutePath + File.pathSeparator + new File("target/classpath.txt").text.trim()
        String java = System.getProperty("java.home") + "/bin/java"
        Process p = new ProcessBuilder([java, "-cp", cp, "com.evlarix.afk.Main"] + args.toList())
                .directory(new File(dir, "bin")).redirectErrorStream(true).start()
        // Stderr is merged into stdout, so exception text shows up in out. The stream is read to
        // its end before waitFor, so a full pipe cannot stall the child.
        String out = p.inputStream.getText("utf-8")
        return [rc: p.waitFor(), out: out]
    }

    String text(String name) { new File(dir, "generated/$name").getText("utf-8") }

    def json(String name) { new JsonSlurper().parseText(text(name)) }

    /**
     * Row and column are zero-based POI indices. The expected messages below place id 1 on row 7
     * and id 2 on row 8, and put pos in column 4.
     */
    void setEquipmentCell(int row, int col, String value) {
        File xlsx = new File(dir, "csv/client/Equipment.xlsx")
        XSSFWorkbook wb = xlsx.withInputStream { new XSSFWorkbook(it) }
        wb.getSheetAt(0).getRow(row).getCell(col).setCellValue(value)
        xlsx.withOutputStream { wb.write(it) }
    }

    @Test
    void clientExportWritesEveryClientFile() {
        assert runMain("1").rc == 0

        String cs = text("client/GeneratedConfig.cs")
        assert cs.contains("    public class EquipmentCfg : CfgBase")
        assert cs.contains("        public int[] slots;\n") && cs.contains("        public FVector3 pos;\n")
        assert !cs.contains("title") && !cs.contains("SkillCfg")
        assert text("client/ConfigFactory.cs").contains("typeof(EquipmentCfg)")
        assert text("client/cs/LanguageType.cs").contains("public enum LanguageType")

        def equipment = json("client/json/Equipment.json").EquipmentData
        // An array cell becomes a JSON array, and an FVector3 cell becomes an object with x, y and
        // z.
        assert equipment[0].slots == [1, 2, 3] && equipment[1].pos == [x: 0.0, y: 1.5, z: 0.0]
        assert text("client/fbs/Equipment.fbs").contains("    slots:[int];")

        String lua = text("client/lua/CfgEquipment.lua")
        // ListID lists the row ids. The other entries map each field to its position in a row
        // entry.
        assert lua.contains("ListID={1,2},\nID=1,name=2,atk=3,slots=4,pos=5,")
        // Each row entry starts with its id. The array column slots becomes a Lua table, while pos
        // stays a quoted string.
        assert lua.contains('[1]={1,"Sword",10,{1,2,3},"1,2,3",},')
        // An empty array cell gives {}, as BaseLuaParse does.
        assert text("client/lua/CfgSkill.lua").contains('[102]={102,"Fireball",0.5,{},},')

        // QA JSON keeps raw cell text for slots and pos and includes title, which the C# class
        // leaves out.
        assert json("qa/json/Equipment.json")[0] == [id: 1, name: "Sword", atk: 10, slots: "1;2;3", pos: "1,2,3", title: "Sharp"]

        // Keys are built as table_column_id.
        def cn = json("client/json/Language_cn.json"), en = json("client/json/Language_en.json")
        assert cn.Equipment_title_1 == "Sharp" && cn.ui_ok == "确定"
        assert en.Equipment_title_1 == "Sharp" && en.ui_ok == "OK"
        assert json("qa/json/Language.json").en.ui_cancel == "Cancel"

        assert text("client/json/Version.json").trim() == "1234"
        assert text("server/json/Version.json").trim() == "1234"
    }

    @Test
    void serverExportWritesServerJson() {
        assert runMain("2").rc == 0
        assert json("server/json/Monster.json") == [[id: 1, hp: 100, drop: 7], [id: 2, hp: 250, drop: 8]]
        assert json("server/json/Item.json")[1].price == 300
    }

    @Test
    void singleTableExportWritesOnlyThoseTables() {
        assert runMain("1", "../csv/client/Equipment.xlsx;../csv/client/Skill.xlsx").rc == 0
        assert json("client/json/Equipment.json").EquipmentData.size() == 2
        assert text("client/fbs/Equipment.fbs").contains("table EquipmentCfg")
        assert text("client/lua/CfgSkill.lua").startsWith("CfgSkill={")
        assert !new File(dir, "generated/client/json/Skill.json").exists()
        assert !new File(dir, "generated/client/GeneratedConfig.cs").exists()
        assert text("server/json/Version.json").trim() == "1234"
    }

    @Test
    void repeatedIdStopsExport() {
        // Gives the second data row id 1, the same id as the first row.
        setEquipmentCell(8, 0, "1")
        Map result = runMain("1")
        assert result.rc != 0 && result.out.contains("Same ID: 1!")
    }

    @Test
    void malformedVector3StopsExportNamingTableColumnAndId() {
        // Gives pos only two components.
        setEquipmentCell(8, 4, "1,2")
        Map result = runMain("1")
        assert result.rc != 0 && result.out.contains("Equipment pos : id=2")
    }

    @Test
    void numberOutsideDataCheckRangeStopsExport() {
        // Puts 2000 in the atk cell of id 1, which this test expects to be outside the range that
        // DataCheck.json sets for atk.
        setEquipmentCell(7, 2, "2000")
        Map result = runMain("1")
        assert result.rc != 0 && result.out.contains("NumbericException: Equipment atk : id=1  2000")
    }
}
