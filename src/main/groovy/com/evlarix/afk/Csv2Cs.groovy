/*
 * Appends the C# class of one table to GeneratedConfig.cs, inside the namespace block that Main
 * opens and closes: one public field for each column the client needs.
 */
package com.evlarix.afk

class Csv2Cs {

    static void generate(String className, List<ColumnInfo> columns, File clientFile) {
        clientFile.withWriterAppend("utf-8") { writer ->
            writer.println("    public class ${className} : CfgBase")
            writer.println("    {")
            columns.findAll { it.isClientNeed() }.each { ci ->
                writer.println("        public ${ci.csFieldType} ${ci.csFieldName};")
            }
            writer.println("    }")
        }
    }
}
