/*
 * Turns parsed CSV rows and their column metadata into a Lua table definition appended to a file.
 * On its first call, generate compiles BaseLuaParse.groovy from the directory the code runs from
 * (found by getProjectPath) and keeps it in static fields for later calls. It then drops malformed
 * rows, sorts by numeric id, and writes an id list and a field-name-to-position key line. For each
 * eligible cell it sets properties on the shared Binding and runs the script, appending the
 * returned Lua text to the row.
 */
package com.evlarix.afk

class Csv2Lua {
    static String separator = System.getProperty('line.separator')
    static public def isParsed=false
    static Binding groovyBindings
    static GroovyShell shell
    static GroovyCodeSource groovyCodeSource
    static  Script baseLuaParseScript
    /**
     * Sorts in place, ascending by the first cell read as an integer; two rows with the same id
     * abort with a RuntimeException, and a non-numeric id fails in toInteger.
     */
    private static void sortById(List<String[]> csv) {
        csv.sort { a, b ->
            int idA = a[0].toInteger()
            int idB = b[0].toInteger()
            if (idA == idB) {
                throw new RuntimeException("Same ID: $idA!")
            }
            return idA <=> idB
        }
    }
    /**
     * Returns the absolute directory holding the running code, e.g. a location of
     * /opt/tool/afk.jar is cut to /opt/tool/ and returned as /opt/tool.
     */
    static String getProjectPath() {
        URL url = Csv2Lua.getProtectionDomain().getCodeSource().getLocation()
        String filePath = null
        try {
            filePath = java.net.URLDecoder.decode(url.getPath(), "utf-8")// 转换处理中文及空格
        } catch (Exception e) {
            e.printStackTrace()
        }
        if (filePath.endsWith(".jar")) {// 可执行jar包运行的结果里包含".jar"
            // 截取路径中的jar包名
            filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1)
        }
        File file = new File(filePath)
        filePath = file.getAbsolutePath()//得到windows下的正确路径
        return filePath
    }
    static void generate(
            String fileName, List<String[]> csv, List<ColumnInfo> columns,
            File luaFile,String ClassName) {
        // The script is parsed once per JVM; every later call reuses the compiled script and the
        // same Binding.
        if(!isParsed)
        {
            groovyBindings=new Binding()
            shell=new GroovyShell(groovyBindings)
           print("--- "+getProjectPath())
             groovyCodeSource=new GroovyCodeSource(new File(getProjectPath()+"/BaseLuaParse.groovy"))

            baseLuaParseScript=shell.parse(groovyCodeSource)
            isParsed=true
        }

        // Rows whose cell count differs from the column count are silently dropped, which keeps
        // columns[j] in range in the row loop below.
        csv = csv.findAll { row -> row.length == columns.size() }
        sortById(csv)

        luaFile.withWriterAppend("utf-8") { writer ->

            writer.println("Cfg${fileName}={")
            writer.print("ListID={")
            for (int i = 0; i < csv.size(); i++) {
                String[] row = csv[i]

                if(!columns[0].columnName.equals('id')){
                    throw new NumbericException(fileName+" id MUST first column ")
                }
                int id = row[0].toInteger()


                writer.print("$id")
                // Commas go only between ids, so ids 3 and 7 give "ListID={3,7},".
                if(i==csv.size()-1)
                {
                    writer.print("")
                }
                else
                {
                    writer.print(",")
                }
            }

            writer.print("},\n")
            //加入key
            int keyIndex=1
            // Uses the same filters as the row loop (useType 1 or 2, languageType "0"), so each
            // key is the 1-based Lua position of that field; columns id, name (useType 1) and desc
            // (useType 0) give "ID=1,name=2,". This matches only when the id column itself passes
            // the filters, since each row always writes its id first.
            for(int i=0;i<columns.size();i++)
            {
                ColumnInfo ci = columns[i]
                if(ci.useType==0 )
                    continue
                if(ci.useType!=1 && ci.useType!=2)
                    continue
                if(!ci.languageType.equals("0"))
                    continue
                if(ci.columnName.equalsIgnoreCase("id"))
                {
                    writer.print("ID="+keyIndex+",")
                }
                else
                {
                    writer.print(columns[i].csFieldName+"="+keyIndex+",")
                }
                keyIndex++
            }
            writer.println()

            for (int i = 0; i < csv.size(); i++) {
                String[] row = csv[i]

                if(!columns[0].columnName.equals('id')){
                    throw new NumbericException(fileName+" id MUST first column ")
                }
                int id = row[0].toInteger()


                StringBuffer sb = new StringBuffer(400000)
                sb.append("[${id}]={${id},")
                // CheckWord tables get only the id list and key line, with no per-row entries.
                if(!fileName.equalsIgnoreCase("CheckWord")) {
                    for (int j = 0; j < row.length; j++) {
                        ColumnInfo ci = columns[j]

                        if(ci.useType==0 )
                            continue
                        if(ci.useType!=1 && ci.useType!=2)
                            continue

                        if (ci.columnName.equals('id')) {
                            continue

                        }
                        if(!ci.languageType.equals("0"))
                            continue
                        String cell = row[j]
                        def strCell = CsvHelper.getCellString(cell,ci)
                        boolean isArray = ci.flatbufferType.trim().startsWith('[')

                        try {
                            //以下，需要调用BaseLuaParse.groovy,根据类型生成不同的代码
                            String flatbufferType=ci.flatbufferType.trim().replace("(required)","").replace("[","").replace("]","").replace(" ","")
                            groovyBindings.setProperty("flatbufferType", flatbufferType)
                            groovyBindings.setProperty("ClassName", ClassName)

                            groovyBindings.setProperty("strCell", strCell)
                            groovyBindings.setProperty("row", row[j])
                            groovyBindings.setProperty("column", ci.csFieldName)
                            groovyBindings.setProperty("realFlatbufferType", ci.flatbufferType)

                            groovyBindings.setProperty("index", j) //当前是第几个列
                            groovyBindings.setProperty("rowLength", row.length)//本表一共几个列
                            groovyBindings.setProperty("isArray", isArray)
                            // Removes the first and last character, so "[1,2]" yields "1,2"; a
                            // value of two characters or fewer yields an empty cell.
                            if(strCell.length()>2) {
                                groovyBindings.setProperty("cell", strCell.substring(1, strCell.length() - 1)) //去除前后的[]
                            }
                            else
                            {
                                groovyBindings.setProperty("cell", "")
                            }

                            //执行，返回值

                            def value=  baseLuaParseScript.run()
                            // The script's return value is appended as is, so the script must
                            // supply any separator after each field.
                            sb.append(value)
                        }
                        catch(Exception ex)
                        {
                            // Any failure in preparing or running a cell stops the whole file,
                            // with a message naming the class, field, row id and cell text.
                            throw  new RuntimeException("${ClassName} ${ci.csFieldName} : id=${row[0]}  ${strCell}", ex)
                        }
                    }
                    sb.append("},")


                    writer.println(sb.toString())
                }
            }



            writer.println("}")
        }
    }
    /**
     * Removes at most one leading and one trailing double quote; a single '"' becomes an empty
     * string.
     */
    static String StripQuote(String str) {
        if (str.startsWith('"')) {
            str = str.substring(1)
        }

        if (str.endsWith('"')) {
            str = str.substring(0, str.length() - 1)
        }

        return str
    }
}
