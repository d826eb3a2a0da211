package com.evlarix.afk

import groovy.json.JsonSlurper

EXPORT_TYPE = args[0].toInteger()

isSingle = false
String[] singleFileArray = null
if (args.length > 1) {
    isSingle = true
    if (args[1].contains(";")) {
        singleFileArray = args[1].split(";")
    } else {
        singleFileArray = new String[1]
        singleFileArray[0] = args[1]
    }
}

CSV_TYPE_CLIENT = 1
CSV_TYPE_SERVER = 2
CSV_TYPE_BOTH = 3

String csvDir = "../csv"
String outDir = "../generated"
String javaPkg = "com.evlarix.afk.config.generated"

csvClientDir = new File("${csvDir}/client")
csvServerDir = new File("${csvDir}/server")
csvCommonDir = new File("${csvDir}/common")
csvActivityDir = new File("${csvDir}/activity")
csvLangFile = new File("${csvDir}/language/Language.xlsx")
csvCSLangFile = new File("${csvDir}/language/Cutscene.txt")
clientFactoryFile = new File("${outDir}/client/ConfigFactory.cs")
outServerJavaDir = new File("${outDir}/server/java/${javaPkg.replace(".", "/")}")
outServerJsonDir = new File("${outDir}/server/json")
outClientCsDir = new File("${outDir}/client/cs")
outClientJsonDir = new File("${outDir}/client/json")
outClientFbsDir = new File("${outDir}/client/fbs")
outQaToolJsonDir = new File("${outDir}/qa/json")
outClientLuaDir = new File("${outDir}/client/lua")

qaNeedFiles = ["Equipment", "Gem", "Material", "Pet", "PetSpirit", "SkillBook", "Task", "Map", "Recharge", "HuntLib"]

multiLangSupport = new MultiLanguageSupport()

void generateFiles(File clientFile) {
    List allClientClass = []
    List allLangClass = []
    readJsonFile()

    if (EXPORT_TYPE == CSV_TYPE_SERVER) {
        csvServerDir.eachFile { csvFile ->
            if (!csvFile.name.contains("~\$")) {
                handleCsvFile(csvFile, CSV_TYPE_SERVER, clientFile)
            }
        }
    }
    if (EXPORT_TYPE == CSV_TYPE_CLIENT) {
        csvClientDir.eachFile { csvFile ->
            if (!csvFile.name.contains("~\$")) {
                String className = handleCsvFile(csvFile, CSV_TYPE_CLIENT, clientFile)
                allClientClass.add(className)
            }
        }
    }


    /**************公共目录************************/
    csvCommonDir.eachFile { csvFile ->
        if (!csvFile.name.contains("~\$")) {
            String className = handleCsvFile(csvFile, CSV_TYPE_BOTH, clientFile)
            allClientClass.add(className)
        }
    }

    if (EXPORT_TYPE == CSV_TYPE_CLIENT) {
        GenConfigFactory.generate(listExport2Fb, clientFactoryFile)
        multiLangSupport.packAllLangsToJson(csvLangFile, null, outClientCsDir, outClientJsonDir, outQaToolJsonDir)
    }

    //生成Lua
    File luaRequireFile = new File(outClientLuaDir, "CfgRequire.lua")
    File luaReadonlyFile = new File(outClientLuaDir, "CfgReadonly.lua")
    allClientClass.each { className ->
        String cfgName = "Cfg${className.toString().replace("Cfg", "")}"
        luaRequireFile.withWriterAppend { write ->
            write.println("require \"afk/common/cfg/Cfg${className.toString().replace("Cfg", "")}\"")
        }
        luaReadonlyFile.withWriterAppend { write ->
            write.println("${cfgName}=MUtil.CreateReadonlyTbl(${cfgName}, true)")
        }
    }
}

/**
 * @param csvFile CSV文件
 * @param csvType 导出类型：客户端还是服务端
 * @return 类名
 */
String handleCsvFile(File csvFile, csvType, File clientFile) throws Exception {
    println "CSV file: ${csvFile.canonicalFile}"
    List csv = CsvHelper.readCsv(csvFile)
    csv.remove(0) //去掉第一行
    List csvHeader = csv.subList(0, 6)
    List csvBody = csv.subList(6, csv.size())
    String fileNameWithoutSuffix = csvFile.name.split("\\.")[0]
    String className = fileNameWithoutSuffix + "Cfg"
    def columnInfos = Csv2ColumnInfo.analyze(csvHeader)

    DataChecker.checkData(columnInfos, csvBody, fileNameWithoutSuffix)

    if (isQaNeedFile(fileNameWithoutSuffix)) {
        File jsonFile = new File(outQaToolJsonDir, "${fileNameWithoutSuffix}.json")
        Csv2Json.generateQa(csvBody, columnInfos, jsonFile)
    }

    if (csvType == CSV_TYPE_SERVER || csvType == CSV_TYPE_BOTH) {
        /* ------------------------服务器------------------------ */
        File jsonFile = new File(outServerJsonDir, "${fileNameWithoutSuffix}.json")
        Csv2FbsJson.generate(csvBody, columnInfos, jsonFile, true, "${fileNameWithoutSuffix}")
    }

    if (csvType == CSV_TYPE_CLIENT || csvType == CSV_TYPE_BOTH) {
        if (clientFile != null) {
            if (needExportFb(className)) {
                /* ------------------------客户端单个cs------------------------ */
                Csv2Cs.generate(className, columnInfos, clientFile)
            }
            /*----------------多语言数据处理------------------------------*/
            multiLangSupport.handleLanguageColumn(csvBody, columnInfos, fileNameWithoutSuffix)
        }
        if (needExportFb(className)) {
        /* ------------------------json数据------------------------ */
        File jsonFile = new File(outClientJsonDir, "${fileNameWithoutSuffix}.json")
        Csv2FbsJson.generate(csvBody, columnInfos, jsonFile, false, "${fileNameWithoutSuffix}")
        //生成Fbs文件
        File fbs = new File(outClientFbsDir, "${fileNameWithoutSuffix}.fbs")
        Csv2Fbs.generate(csvBody, columnInfos, fbs, false, "${fileNameWithoutSuffix}")
        }
        //生成Lua文件
        File luaFile = new File(outClientLuaDir, "Cfg${fileNameWithoutSuffix}.lua")
        Csv2Lua.generate(fileNameWithoutSuffix, csvBody, columnInfos, luaFile, "${fileNameWithoutSuffix}")
    }

    return className
}

boolean isQaNeedFile(String fileName) {
    for (String str in qaNeedFiles) {
        if (fileName.equals(str)) {
            return true
        }
    }
    return false
}

if (isSingle) {
    readJsonFile()
    for (int i = 0; i < singleFileArray.length; i++) {
        handleCsvFile(new File(singleFileArray[i]), CSV_TYPE_CLIENT, null)
    }
} else {
    //生成C#数据访问类
    DataChecker.readJsonFile()
    File clientFile = new File("../generated/client/GeneratedConfig.cs")
    if (clientFile.exists()) {
        assert clientFile.delete()
        assert clientFile.createNewFile()
    }
    clientFile.withWriterAppend("utf-8") { writer ->
        writer.println("// Generated by tool, DO NOT EDIT!")
        writer.println("namespace MHU3D")
        writer.println("{")
    }

    generateFiles(clientFile)

    clientFile.withWriterAppend("utf-8") { writer ->
        writer.println("}") //end of namespace
    }
}

//生成json文件版本号
String version = null
File versionFile = new File("../version.txt")
versionFile.withReader { reader ->
    while ((line = reader.readLine()) != null) {
        if (line.startsWith("Last Changed Rev: ")) {
            version = line.substring(18)
            break
        }
    }
}

File versionOutFile = new File("../generated/client/json/Version.json")
versionOutFile.createNewFile()
versionOutFile.withWriter("utf-8") { writer ->
    writer.println(version)
}

File versionOutFile2 = new File("../generated/server/json/Version.json")
versionOutFile2.createNewFile()
versionOutFile2.withWriter("utf-8") { writer ->
    writer.println(version)
}


/** 读取json文件
 */
private void readJsonFile() {
    String jsonStr = ""
    File jsonFile = new File("../bin/ExportLuaOrFbCfg.json")

    Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8")
    int ch = 0
    StringBuffer sb = new StringBuffer()
    while ((ch = reader.read()) != -1) {
        sb.append((char) ch)
    }
    reader.close()
    jsonStr = sb.toString()

    //json转对象
    def parser = new JsonSlurper()
    def exportLuaOrFbCfg = parser.parseText(jsonStr)

    listExport2Fb = exportLuaOrFbCfg['Fb']
    for (int i = 0; i < listExport2Fb.size(); i++) {
        listExport2Fb[i] = listExport2Fb[i] + "Cfg"
    }
}

private boolean needExportFb(String name) {
    for (int i = 0; i < listExport2Fb.size(); i++) {
        if (listExport2Fb[i].equals(name)) {
            return true
        }
    }
    return false
}
