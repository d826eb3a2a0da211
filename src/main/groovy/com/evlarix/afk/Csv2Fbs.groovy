/*
 * Writes a FlatBuffers schema file from parsed CSV rows and column metadata. Rows whose cell count
 * differs from the column count are dropped. Only the first remaining row is used to emit fields:
 * each column becomes a field of a table named Name plus "Cfg", kept or skipped by useType and,
 * for the client, by languageType. A List table holding a vector of Cfg entries is then written
 * and declared as the root type.
 */
package com.evlarix.afk

class Csv2Fbs {

  static void generate (List<String[]> csv, List<ColumnInfo> columns, File fbsFile, boolean isServer, String Name) {
      // Filtering first guarantees row.length equals columns.size(), so columns[j] below stays in
      // range.
      csv = csv.findAll { it.length == columns.size() }
      int countClient = columns.count{
            it.flatbufferType.length() > 1
          }
      // The Base.fbs include is written when any column's flatbufferType is longer than one
      // character, 'csharp_partial' included.
      boolean include = countClient > 0
      fbsFile.withWriter('utf-8') {
                writer ->
                if(include){
                  writer.print('include "../../Base.fbs";\r\n')
                }
                writer.print('namespace MHU3D;\r\n')
                writer.print('table '+Name+'Cfg')
                // Only the first column's flatbufferType decides the table's csharp_partial
                // attribute.
                if(columns[0].flatbufferType.equals('csharp_partial')){
                  writer.print(' (csharp_partial)')
                }
                writer.print(' {\r\n')
                // If no row survives filtering, the loop never runs and the Cfg table is written
                // with no fields.
                for(int i=0;i< csv.size(); ++i) {
                  String[] row=csv[i]
                  def fields = ''
                  for (int j=0; j<row.length; ++j) {
                        ColumnInfo cc=columns[j]
                        if(cc.useType==0){ continue
                        } else {
                        // useType 0 is skipped for both targets; the server also skips useType 1,
                        // and the client skips useType 3.
                        if(isServer){
                          if(cc.useType==1){
                            continue
                          } else {
                            // The field type is flatbufferType when it is longer than one
                            // character and not 'csharp_partial'; otherwise it is columnType. For
                            // example, an empty flatbufferType falls back to columnType.
                            if (cc.flatbufferType.length() > 1 && !cc.flatbufferType.equals('csharp_partial')){
                                fields += "    ${cc.csFieldName}:"+"${cc.flatbufferType}"+";"+"\r\n"
                            } else {
                                fields += "    ${cc.csFieldName}:"+"${cc.columnType}"+";"+"\r\n"
                            }
                          }
                        } else {
                          if(cc.useType==3){
                            continue
                          } else {
                            // Client output keeps a column only when languageType is the string
                            // '0'.
                            if(cc.languageType.equals('0')){
                              if (cc.flatbufferType.length() > 1 && !cc.flatbufferType.equals('csharp_partial')){
                                  fields += "    ${cc.csFieldName}:"+"${cc.flatbufferType}"+";"+"\r\n"
                              } else {
                                  fields += "    ${cc.csFieldName}:"+"${cc.columnType}"+";"+"\r\n"
                              }
                            } else {
                              continue
                            }
                          }
                        }
                      }
                 }

                 if(fields.endsWith(','))
                 {
                     fields = fields.substring(0,fields.length()-1)
                 }

                 writer.print(fields)
                 // the table fields are written once, from the first row only
                 break
              }
        
                writer.println('}')

                writer.println('table ' + Name + 'List{')
                writer.println('    ' + Name + 'Data:[' + Name + 'Cfg];')
                writer.println('}' + "\r\n")
                writer.println('root_type ' + Name + 'List;')
        }

  }

}
