/*
 * Writes CSV rows out as a JSON array file and hands the rendering of each cell to an external
 * Groovy script, BaseFbsParse.groovy, found beside the running jar or classes directory. generate
 * parses that script once into shared static fields. It then drops rows whose width differs from
 * the column list, sorts rows by the numeric id in column 0, and for each kept cell sets variables
 * on the shared Binding, runs the script and joins the returned text into one object per row.
 * Client output wraps the array in an object keyed by ClassName plus "Data"; server output is a
 * bare array.
 */
package com.evlarix.afk

class Csv2FbsJson {
    /**
     * Once true, the parsed script is reused by every later call, so edits to BaseFbsParse.groovy
     * are not picked up until the process restarts.
     */
    public static def isParsed = false
    static Binding groovyBindings
    static GroovyShell shell
    static GroovyCodeSource groovyCodeSource
    static Script baseFbsParseScript

    public static String getProjectPath() {
        // This is the jar file or classes directory this class was loaded from; its path is
        // URL-encoded, so it is decoded before use.
        java.net.URL url = Csv2FbsJson.class.getProtectionDomain().getCodeSource().getLocation()
        String filePath = null
        try {
            filePath = java.net.URLDecoder.decode(url.getPath(), "utf-8")
        } catch (Exception e) {
            e.printStackTrace()
        }
        // From a jar, the path is cut back to its folder, e.g. "/opt/tool/app.jar" becomes
        // "/opt/tool/".
        if (filePath.endsWith(".jar")) {
            filePath = filePath.substring(0,filePath.lastIndexOf("/") + 1)
        }

        File file = new File(filePath)
        filePath = file.getAbsolutePath()
        return filePath
    }

    public static void generate(List<String[]> csv, List<ColumnInfo> columns, File jsonFile, boolean isServer, String ClassName) {
        if (!isParsed) {
            groovyBindings = new Binding()
            shell = new GroovyShell(groovyBindings)
            groovyCodeSource = new GroovyCodeSource(new File(getProjectPath() + "/BaseFbsParse.groovy"))
            baseFbsParseScript = shell.parse(groovyCodeSource)
            isParsed = true
        }

        // Rows whose cell count does not equal the column count are dropped without any message.
        csv = csv.findAll {
            it.length == columns.size()
        }

        sortById(csv)
        jsonFile.withWriter('utf-8') { writer ->
            if (!isServer) {
                writer.println('{')
                writer.println('"' + ClassName + 'Data' + '"' + ':[')
            } else {
                writer.println('[')
            }

            for (int nRow = 0; nRow < csv.size(); nRow++) {
                String[] row = csv[nRow]
                writer.print('  {')
                def content = ''
                for (int nColumn = 0; nColumn < row.length; nColumn++) {
                    ColumnInfo ci = columns[nColumn]
                    // useType 0 is never written, 1 is left out of server output and 3 is left out
                    // of client output.
                    if (ci.useType == 0) {
                        continue
                    }

                    if (isServer && ci.useType == 1) {
                        continue
                    }

                    if (!(isServer) && ci.useType == 3) {
                        continue
                    }

                    // client output only keeps columns whose languageType is "0"
                    if (!(isServer) && !(ci.languageType.equals("0"))) {
                        continue
                    }

                    String cell = row[nColumn]
                    def strCell = CsvHelper.getCellString(cell, ci)
                    boolean isArray = ci.flatbufferType.trim().startsWith("[")
                    try {
                        // The base type name passed to the script, e.g. "[int] (required)" becomes
                        // "int", while isArray is true.
                        String flatbufferType = ci.flatbufferType.trim().replace("(required)", "").replace("[", "").replace("]", "").replace(" ", "")

                        groovyBindings.setProperty("flatbufferType", flatbufferType)
                        groovyBindings.setProperty("ClassName", ClassName)
                        groovyBindings.setProperty("strCell", strCell)

                        groovyBindings.setProperty("row", row[nColumn])
                        groovyBindings.setProperty("column", ci.csFieldName)
                        groovyBindings.setProperty("realFlatbufferType", ci.flatbufferType)
                        groovyBindings.setProperty("index", nColumn)
                        groovyBindings.setProperty("rowLength", row.length)
                        groovyBindings.setProperty("isArray", isArray)

                        // strip the surrounding quotes of the cell string
                        if (strCell.length() > 2) {
                            groovyBindings.setProperty("cell", strCell.substring(1, strCell.length() - 1))
                        } else {
                            groovyBindings.setProperty("cell", "")
                        }

                        // The script's result is appended as it is; a trailing comma on the whole
                        // row is trimmed after the loop.
                        def value = baseFbsParseScript.run()
                        content = content + value
                    } catch (Exception e) {
                        // The message names the class, the field, the row id from column 0 and the
                        // raw cell.
                        throw new RuntimeException("${ClassName} ${ci.csFieldName} : id=${row[0]}  ${strCell}  ${e.message}", e)
                    }
                }
                if (content.endsWith(',')) {
                    content = content.substring(0, content.length() - 1)
                }
                writer.print(content)
                // Every row except the last is followed by a comma.
                writer.println("}${nRow < csv.size() - 1 ? ',' : ''}")
            }
            if (!isServer) {
                writer.println(']}')
            } else {
                writer.println(']')
            }

        }
    }

    /**
     * Sorts the list in place; an id that is not an integer makes toInteger throw, and a repeated
     * id aborts the sort.
     */
    private static void sortById(List<String[]> csv) {
        csv.sort { a, b ->
            int idA = a[0].toInteger()
            int idB = b[0].toInteger()

            if (idA == idB) {
                throw new RuntimeException("Same ID: ${idA}!")
            }

            return idA <=> idB
        }
    }
}
