/*
 * Turns one spreadsheet cell into a JSON fragment of the form "column":value, meant to be joined
 * with the fragments of the other columns of the same row. The hosting script binding supplies the
 * cell text and its context; the top-level statements copy those bindings into static fields so
 * that the static Parse method and its helpers can read them, and the script's result is Parse's
 * string. Parse picks a helper by flatbufferType, strips the surrounding double quotes from
 * strCell and hands the inner text to an export_ helper. Each helper splits that text on
 * delimiters such as ; , # @ * and builds JSON text, throwing a RuntimeException naming table,
 * row, column and cell when a field count is wrong. Cells of any other type are copied through
 * unchanged as JSON literals.
 */
package com.evlarix.afk

import groovy.transform.Field

/*
*@describe 字段解析类，返回Fbs格式json
*row 行数
*column 列名
*cell 单元格值
*isArray 是否为数组
*index 当前索引
*rowLength 列数 列数减去1为最后一个
*/
@Field
static String ClassName
// Raw cell text, left untyped. The fallback branch writes it verbatim into JSON, and typed
// branches run only when it starts with a double quote and is longer than two characters.
@Field
static def strCell
@Field
static String row
@Field
static String column
@Field
static String cell
// Selects the conversion branch in Parse. Names like FVector3 pick a structured helper, and int,
// short, float and string pick an array helper only when isArray is set.
@Field
static String flatbufferType
// When true, Parse wraps a helper's output in square brackets. It also gates the int, short, float
// and string array branches.
@Field
static boolean isArray
// Position of this column in the row. A comma follows the fragment only while index < rowLength -
// 1, so with rowLength 5, indices 0 to 3 get a comma and index 4 does not.
@Field
static int index
@Field
static int rowLength
// Read only by the fallback branch, where a string-typed cell of two or fewer characters is
// dropped instead of emitted.
@Field
static String realFlatbufferType

// The static methods below cannot call the script's getProperty, so each binding value is copied
// into a static field before Parse runs.
ClassName = getProperty("ClassName").toString()
strCell = getProperty("strCell")
row = getProperty("row").toString()
column = getProperty("column").toString()
cell = getProperty("cell").toString()
flatbufferType = getProperty("flatbufferType").toString()
// asBoolean applies Groovy truth: a bound Boolean is used as is, while any non-empty String,
// including "false", counts as true.
isArray = getProperty("isArray").asBoolean()
realFlatbufferType = getProperty("realFlatbufferType").toString()
// Integer.parseInt throws NumberFormatException if the bound text is not a plain integer, so the
// script fails before Parse runs.
rowLength = Integer.parseInt(getProperty("rowLength").toString())
index = Integer.parseInt(getProperty("index").toString())

// The returned fragment is the script's result. It may be empty when the column is skipped.
return Parse()

// Builds the fragment for the current column. A typed branch sets struct from a helper. The
// fallback branch writes strCell directly. An empty or null struct adds nothing, so a typed cell
// that fails the quote guard yields an empty string and the column is omitted from the row.
static String Parse() {
    def content = ""
    String struct = null
    // int and short reach the integer-array helper only when isArray is true. A non-array int or
    // short cell goes to the fallback and is emitted as written.
    if (isArray && (flatbufferType.equals("int") || flatbufferType.equals("short"))) {
        // 数值型特殊转换
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            // Example: strCell "1;2;3" with its quotes becomes 1;2;3, export_IntArray returns
            // 1,2,3, and with isArray the fragment is "col":[1,2,3] plus a comma if more columns
            // follow.
            struct = export_IntArray(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FModelFx")) {
        // Every typed branch uses the same guard. The length test keeps the substring from running
        // on a bare pair of quotes, and substring(1, length - 1) removes the leading and trailing
        // quote characters.
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Animation_Fx(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FRoleTrans")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_FRoleTrans(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FAnimFx")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Animation_AnimFx(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FAnimAnim")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Animation_Anim(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FBone")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Animation_Bone(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FEquipModel")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Equipment_Model(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FCameraMove")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_Camera(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FEffect")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_Effect(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FAnimTime")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_AnimTime(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FMoveOffset")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_MoveOffset(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FCameraShake")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_CameraShake(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FHurtNotify")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_HurtNotify(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FAttackedDisplay")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_SkillDisplay_HurtId(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FTwoFloat")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_FTwoFloat(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FBuffFx")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Buff_Effect(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FTwoInt")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_TwoInt(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType == "FLang") {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Language(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("float") && isArray) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_FloatArray(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("string") && isArray) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_StringArray(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FMaterial")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Material(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FHangPoint")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_HangPoint(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FVector3")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Vector(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (flatbufferType.equals("FColor")) {
        if (strCell.length() > 2 && strCell.startsWith("\"")) {
            struct = export_Color(ClassName, row, column, strCell.substring(1, strCell.length() - 1))
        }
    } else if (!(realFlatbufferType.equals("string") && strCell.length()<=2)){
        content += "\"$column\":$strCell"
        content += index < (rowLength - 1) ? "," : ""
    }
    // A helper that returns an empty string, for example when no entries were produced, leaves
    // content unchanged.
    if (struct != null && struct.length() > 0) {
        // Helpers that join several objects with commas rely on this bracket wrapping to form a
        // valid array when isArray is set. Without isArray their output is inserted bare.
        content += "\"$column\":" + (isArray ? "[" : "") + struct + (isArray ? "]" : "")
        content += index < (rowLength - 1) ? "," : ""
    }
    return content
}

// Reads delay,percent pairs separated by ';'. With '#' the cell must hold exactly six groups, and
// each pair gets Pos = group index + 6, so positions run from 6 to 11. Without '#', each pair gets
// Pos -1.
static String export_SkillDisplay_HurtNotify(String table,String row,String column,String cell){
    String result = ""
    if(cell.contains("#")){
        String[] bufferArray = cell.split("#")
        // String.split drops trailing empty groups, so a cell ending in '#' yields fewer than six
        // groups and is rejected here.
        if (bufferArray.length != 6){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }
        for(int j=0;j<bufferArray.length;j++){
            String[] firstBufferArray = bufferArray[j].split(";")
            for(int i=0;i<firstBufferArray.length;i++){
                String[] secondBufferArray = firstBufferArray[i].split(",")
                // An empty group or pair splits to a single element, so it fails this check and
                // throws.
                if(secondBufferArray.length!=2){
                    throw new RuntimeException("table=$table row=$row column=$column $cell")
                }
                // Example: group j = 0 holding 0.1,0.5 produces
                // {"Pos":6,"Delay":0.1,"Percent":0.5}.
                result += "{\"Pos\":${j+6},"
                result += "\"Delay\":${Float.parseFloat(secondBufferArray[0])},\"Percent\":${Float.parseFloat(secondBufferArray[1])}}"
                result += (i<firstBufferArray.length-1)?",":""
            }
            // Groups are flattened into one comma-joined list of objects rather than nested
            // arrays.
            result += (j<bufferArray.length-1)?",":""
        }
    }else{
        String[] bufferArray = cell.split(";")
        for(int i=0;i<bufferArray.length;i++){
            String[] secondBufferArray = bufferArray[i].split(",")
            if(secondBufferArray.length!=2){
                throw new RuntimeException("table=$table row=$row column=$column $cell")
            }
            result += "{\"Pos\":-1,"
            result += "\"Delay\":${Float.parseFloat(secondBufferArray[0])},\"Percent\":${Float.parseFloat(secondBufferArray[1])}}"
            result += (i<bufferArray.length-1)?",":""
        }
    }
    return result
}

// Reads id,delay[,pos] entries separated by ';'. The third field is copied as a JSON string
// without trimming and defaults to "-1". Any fields beyond the third are ignored.
static String export_SkillDisplay_CameraShake(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length<2){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            if(secondBufferArray.length>2){
                result += "{\"Id\":${Integer.parseInt(secondBufferArray[0])},"
                result += "\"Delay\":${Float.parseFloat(secondBufferArray[1])},"
                result += "\"Pos\":\"${secondBufferArray[2]}\"}"
            }else{
                result += "{\"Id\":${Integer.parseInt(secondBufferArray[0])},"
                result += "\"Delay\":${Float.parseFloat(secondBufferArray[1])},"
                result += "\"Pos\":\"-1\"}"
            }
        }
        result += (i<bufferArray.length - 1)?",":""
    }
    return result
}

// Reads value1,value2 float pairs separated by ';'. Example: 1,2.5 gives
// {"Value1":1.0,"Value2":2.5}, since Float's text form always shows a decimal point.
static String export_FTwoFloat(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for (int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 2){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Value1\":${Float.parseFloat(secondBufferArray[0])},"
            result += "\"Value2\":${Float.parseFloat(secondBufferArray[1])}}"
        }
        result += (i<bufferArray.length - 1)?",":""

    }
    return result
}

// Uses the same group layout as the HurtNotify helper, with Pos 6 to 11 under '#' and -1
// otherwise. Each pair, however, is delay,id, so the second field becomes Id. Example: 0.2,15
// gives {"Pos":-1,"Id":15,"Delay":0.2}.
static String export_SkillDisplay_HurtId(String table,String row,String column,String cell){
    String result = ""
    if(cell.contains("#")){
        String[] bufferArray = cell.split("#")
        if(bufferArray.length != 6){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }
        for(int j=0;j<bufferArray.length;j++){
            String[] firstBufferArray = bufferArray[j].split(";")
            for (int i=0;i<firstBufferArray.length;i++){
                String[] secondBufferArray = firstBufferArray[i].split(",")
                if(secondBufferArray.length != 2){
                    throw new RuntimeException("table=$table row=$row column=$column $cell")
                }
                result += "{\"Pos\":${j+6},"
                result += "\"Id\":${Integer.parseInt(secondBufferArray[1])},"
                result += "\"Delay\":${Float.parseFloat(secondBufferArray[0])}}"
                result += (i < firstBufferArray.length - 1)?",":""
            }
            result += (j<bufferArray.length - 1)?",":""
        }
    }else{
        String[] bufferArray = cell.split(";")
        for(int i=0;i<bufferArray.length;i++){
            String[] secondBufferArray = bufferArray[i].split(",")
            if(secondBufferArray.length != 2){
                throw new RuntimeException("table=$table row=$row column=$column $cell")
            }
            result += "{\"Pos\":-1,"
            result += "\"Id\":${Integer.parseInt(secondBufferArray[1])},"
            result += "\"Delay\":${Float.parseFloat(secondBufferArray[0])}}"
            result += (i < bufferArray.length - 1)?",":""
        }
    }
    return result
}

// Reads a single type,offX,offY triple and returns one object, not a list.
static String export_SkillDisplay_MoveOffset(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(",")
    if(bufferArray.length != 3){
        throw new RuntimeException("table=$table row=$row column=$column $cell")
    }else{
        result += "{\"Type\":${Integer.parseInt(bufferArray[0])},"
        result += "\"OffX\":${Float.parseFloat(bufferArray[1])},"
        result += "\"OffY\":${Float.parseFloat(bufferArray[2])}}"
    }
    return result
}

// Reads name,time. The name is trimmed and quoted, and the time is parsed as a float.
static String export_SkillDisplay_AnimTime(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(",")
    if(bufferArray.length!=2){
        throw new RuntimeException("table=$table row=$row column=$column $cell")
    }else{
        result += "{\"Anim\":\"${bufferArray[0].trim()}\","
        result += "\"Time\":${Float.parseFloat(bufferArray[1])}}"
    }
    return result
}

// Reads id,delay,duration entries separated by ';'. The id must be an integer and the other two
// fields are floats.
static String export_SkillDisplay_Effect(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 3){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Id\":${Integer.parseInt(secondBufferArray[0])},"
            result += "\"Delay\":${Float.parseFloat(secondBufferArray[1])},"
            result += "\"Duration\":${Float.parseFloat(secondBufferArray[2])}}"
            result += (i<bufferArray.length - 1)?",":""
        }

    }
    return result
}

// Reads group,model,fx,type entries separated by ';'. All four fields must parse as integers.
static String export_Buff_Effect(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for (int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if (secondBufferArray.length != 4){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Group\":${Integer.parseInt(secondBufferArray[0])},"
            result += "\"Model\":${Integer.parseInt(secondBufferArray[1])},"
            result += "\"Fx\":${Integer.parseInt(secondBufferArray[2])},"
            result += "\"Type\":${Integer.parseInt(secondBufferArray[3])}}"
            result += (i<bufferArray.length - 1)?",":""
        }
    }
    return result
}

// Reads percent,(id,delay,duration,speed;...) entries joined by ");". Splitting on ");" consumes
// each closing parenthesis except the last, which is trimmed below. Splitting on ",(" then
// separates the percent from its sequence.
static String export_SkillDisplay_Camera(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split("\\);")
    for(int i=0;i<bufferArray.length;i++){
        // Only the final entry still ends in ')' after the split, and this strips it before the
        // ",(" split.
        if(bufferArray[i].endsWith(")")){
            bufferArray[i] = bufferArray[i].substring(0,bufferArray[i].length() - 1)
        }
        String[] secondBufferArray = bufferArray[i].split(",\\(")
        if(secondBufferArray.length != 2){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            // Example: 0.5,(1,0,1,2) gives
            // {"Percent":0.5,"Sequence":[{"Id":1,"Delay":0.0,"Duration":1.0,"Speed":2.0}]}.
            float percent = Float.parseFloat(secondBufferArray[0])
            result += "{\"Percent\":$percent,\"Sequence\":["
            if(percent>0 && (Math.abs(percent - 1f) < Float.MIN_VALUE || Math.abs(percent - 2f) < Float.MIN_VALUE || Math.abs(percent - 3f) < Float.MIN_VALUE || Math.abs(percent - 4f) < Float.MIN_VALUE))
            {
                throw new RuntimeException("table=$table row=$row column=$column $cell")
            }
            String[] bufferArrays = secondBufferArray[1].trim().split(";")
            if(bufferArrays.length == 4){
                throw new RuntimeException("table=$table row=$row column=$column $cell")
            }

            for(int j=0;j<bufferArrays.length;j++){
                String[] thirdBufferArray = bufferArrays[j].split(",")
                if(thirdBufferArray.length != 4){
                    throw new RuntimeException("table=$table row=$row column=$column $cell")
                }else{
                    result += "{\"Id\":${Integer.parseInt(thirdBufferArray[0])},"
                    result += "\"Delay\":${Float.parseFloat(thirdBufferArray[1])},"
                    result += "\"Duration\":${Float.parseFloat(thirdBufferArray[2])},"
                    result += "\"Speed\":${Float.parseFloat(thirdBufferArray[3])}}"
                    result += j<bufferArrays.length-1?",":""
                }
            }
            // Closes the Sequence array and the entry object, and adds a comma only between
            // entries.
            result += (i<bufferArray.length - 1)?"]},":"]}"
        }


    }
    return result
}

// Reads clothes,lweapon,rweapon, optionally followed after the first ';' by ';'-separated
// nine-field effect entries. The three leading values are trimmed but inserted unquoted, so they
// must already be valid JSON literals.
static String export_Equipment_Model(String table,String row,String column,String cell){
    String result = ""
    String buffer = cell
    int index = buffer.indexOf(';')
    // With no ';', the whole cell is the three-value head. Otherwise only the text before the
    // first ';' is.
    String[] bufferArray = index < 0 ? buffer.split(",") : buffer.substring(0,index).trim().split(",")
    if(bufferArray.length != 3){
        throw new RuntimeException("table=$table row=$row column=$column $cell")
    }else{
        result += "{\"Clothes\":${bufferArray[0].trim()},"
        result += "\"LWeapon\":${bufferArray[1].trim()},"
        result += "\"RWeapon\":${bufferArray[2].trim()}"
        if(index > 0){
            // A trailing ';' with nothing after it leaves an empty remainder, which splits to one
            // empty entry and fails the nine-field check.
            String realBuffer = buffer.substring(index + 1)
            String[] realBufferArray = realBuffer.trim().split(";")
            if(realBufferArray.length > 0){
                result +=   ",\"Fxs\":["
                for(int i=0;i<realBufferArray.length;i++){
                    String[] secondBufferArray = realBufferArray[i].split(",")
                    if(secondBufferArray.length != 9){
                        throw new RuntimeException("table=$table row=$row column=$column $cell")
                    }else{
                        // Field 0 is the bone and field 8 the name. Fields 1 to 7 are copied raw
                        // into Trans as x, y, z, rx, ry, rz and scale, so they are not checked as
                        // numbers.
                        result += "{\"Bone\":\"${secondBufferArray[0].trim()}\","
                        result += "\"Name\":\"${secondBufferArray[8].trim()}\","
                        result += "\"Trans\":{\"x\":${secondBufferArray[1]},\"y\":${secondBufferArray[2]},\"z\":${secondBufferArray[3]},\"rx\":${secondBufferArray[4]},\"ry\":${secondBufferArray[5]},\"rz\":${secondBufferArray[6]},\"scale\":${secondBufferArray[7]}}}"
                    }
                    result += (i<realBufferArray.length - 1)?",":""
                }
                result += "]"
            }

        }
        result +="}"

    }
    return result
}

// Reads ';'-separated entries of bone,x,y,z,rx,ry,rz,scale,name, the same layout as the effect
// entries in export_Equipment_Model. The seven transform values are inserted unparsed.
static String export_Animation_Fx(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 9){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Bone\":\"${secondBufferArray[0].trim()}\","
            result += "\"Name\":\"${secondBufferArray[8].trim()}\","
            result += "\"Trans\":{\"x\":${secondBufferArray[1]},\"y\":${secondBufferArray[2]},\"z\":${secondBufferArray[3]},\"rx\":${secondBufferArray[4]},\"ry\":${secondBufferArray[5]},\"rz\":${secondBufferArray[6]},\"scale\":${secondBufferArray[7]}}}"
            result += i<bufferArray.length - 1?",":""
        }

    }
    return result
}

// Reads ';'-separated entries of id,x,y,z,rx,ry,rz,scale. The id is trimmed and emitted as a JSON
// string, and the seven transform values are inserted raw.
static String export_FRoleTrans(String table,String row,String column,String cell){
    String result =""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 8){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Id\":\"${secondBufferArray[0].trim()}\","
            result += "\"Trans\":{\"x\":${secondBufferArray[1]},\"y\":${secondBufferArray[2]},\"z\":${secondBufferArray[3]},\"rx\":${secondBufferArray[4]},\"ry\":${secondBufferArray[5]},\"rz\":${secondBufferArray[6]},\"scale\":${secondBufferArray[7]}}}"
            result += i<bufferArray.length - 1?",":""
        }
    }
    return result
}

// Reads anim:id,delay,duration;... blocks separated by '@'. The text before the first ':' is the
// animation name, and the rest is its effect list, whose values are inserted unparsed.
static String export_Animation_AnimFx(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split("@")
    for(int i=0;i<bufferArray.length;i++){
        int index = bufferArray[i].indexOf(":")
        if(index < 0){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Anim\":\"${bufferArray[i].substring(0,index).trim()}\","
            result += "\"Fxs\":["
            String[] secondBufferArray = bufferArray[i].substring(index + 1).split(";")
            for(int j=0;j<secondBufferArray.length;j++){
                String[] thirdBufferArray = secondBufferArray[j].split(",")
                if(thirdBufferArray.length != 3){
                    throw new RuntimeException("table=$table row=$row column=$column $cell")
                }else{
                    result += "{\"Id\":${thirdBufferArray[0]},"
                    result += "\"Delay\":${thirdBufferArray[1]},"
                    result += "\"Duration\":${thirdBufferArray[2]}}"
                    // The closing bracket of Fxs is written by the last effect's separator, so the
                    // array is closed inside this loop.
                    result += (j<secondBufferArray.length-1)?",":"]"
                }

            }
            result += (i<bufferArray.length - 1)?"},":"}"

        }
    }
    return result
}

// Reads name,speed,face[,weapon] entries separated by ';'. Speed and face are inserted raw and the
// name is not trimmed.
static String export_Animation_Anim(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 3&&secondBufferArray.length!=4){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Name\":\"${secondBufferArray[0]}\","
            result += "\"Speed\":${secondBufferArray[1]},"
            result += "\"Face\":${secondBufferArray[2]}"
            if (secondBufferArray.length == 4) {
                // Only the exact text 1 gives true. Any other value, including " 1" with a space,
                // gives false.
                result += ",\"Weapon\":" + (secondBufferArray[3] == "1" ? "true" : "false")
            }
            result += (i<bufferArray.length - 1)?"},":"}"
        }

    }
    return result
}

// Reads bone,path pairs separated by ';'. Both are quoted as they stand, without trimming.
static String export_Animation_Bone(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 2){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Bone\":\"${secondBufferArray[0]}\","
            result += "\"Path\":\"${secondBufferArray[1]}\""
            result += (i<bufferArray.length - 1)?"},":"}"
        }

    }
    return result
}

// Parses both values as integers, which rejects non-integers, but emits them as JSON strings.
// Example: 3,4 gives {"Value1":"3","Value2":"4"}.
static String export_TwoInt(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        String[] secondBufferArray = bufferArray[i].split(",")
        if(secondBufferArray.length != 2){
            throw new RuntimeException("table=$table row=$row column=$column $cell")
        }else{
            result += "{\"Value1\":\"${Integer.parseInt(secondBufferArray[0])}\","
            result += "\"Value2\":\"${Integer.parseInt(secondBufferArray[1])}\""
            result += (i<bufferArray.length - 1)?"},":"}"
        }
    }
    return result
}

// Serves both int and short arrays. Example: 1;2;3 gives 1,2,3. Integer.parseInt rejects spaces
// and decimals, and no range check for short is made.
static String export_IntArray(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        result += "${Integer.parseInt(bufferArray[i])}"
        result += (i<bufferArray.length - 1)?",":""
    }
    return result
}

static String export_FloatArray(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        // Float's text form normalizes values, so 2 becomes 2.0 and 0.50 becomes 0.5.
        result += "${Float.parseFloat(bufferArray[i])}"
        result += (i<bufferArray.length - 1)?",":""
    }
    return result
}

static String export_StringArray(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    for(int i=0;i<bufferArray.length;i++){
        // Each ';'-separated piece is wrapped in double quotes as it stands.
        result += "\"${bufferArray[i]}\""
        result += (i<bufferArray.length - 1)?",":""
    }
    return result
}

// Reads name,x,y,z. The name is quoted untrimmed and the offsets are parsed as floats into an
// Offset object.
static String export_HangPoint(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(",")
    if(bufferArray.length != 4){
        throw new RuntimeException("table=$table row=$row column=$column $cell length!=4")
    }else{
        result += "{\"HangPoint\":\"${bufferArray[0]}\","
        result += "\"Offset\":{\"x\":${Float.parseFloat(bufferArray[1])},\"y\":${Float.parseFloat(bufferArray[2])},\"z\":${Float.parseFloat(bufferArray[3])}}}"
    }
    return result
}

// Reads exactly three comma-separated floats into an x, y, z object.
static String export_Vector(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(",")
    if(bufferArray.length != 3){
        throw new RuntimeException("table=$table row=$row column=$column $cell length!=3")
    }else{
        result += "{\"x\":${Float.parseFloat(bufferArray[0])},\"y\":${Float.parseFloat(bufferArray[1])},\"z\":${Float.parseFloat(bufferArray[2])}}"
    }
    return result
}

// Reads six hex digits as RRGGBB and scales each channel by 1/255. Example: FF8000 gives r about
// 1.0, g = 128/255 about 0.502, and b = 0.0.
static String export_Color(String table,String row,String column,String cell){
    String result = ""
    if(cell.length() != 6){
        throw new RuntimeException("table=$table row=$row column=$column $cell color format 24")
    }else{
        String red = cell.substring(0,2)
        String green = cell.substring(2,4)
        String blue = cell.substring(4,6)
        int r = Integer.parseInt(red,16)
        int g = Integer.parseInt(green,16)
        int b = Integer.parseInt(blue,16)
        float f = 1f/255f
        // Groovy multiplies float by int as double; parsing its text back rounds it to a float.
        result += "{\"r\":${Float.parseFloat(f*r+"")},\"g\":${Float.parseFloat(f*g+"")},\"b\":${Float.parseFloat(f*b+"")}}"
    }
    return result
}

// Handles three forms. Form 2 is id,duration*anim*fx;fx. Form 3 is ';'-separated value1,value2
// pairs, where a lone value gets Value2 1. Form 1 is plain ';'-separated integers. The form number
// is written as Fm_type after the Fm part.
static String export_Material(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    if(cell.contains("*")){
        result += "{\"Fm\":"
        // The '*' form needs at least three parts and a comma in the first. A missing part raises
        // ArrayIndexOutOfBoundsException instead of the message exception.
        String[] grids = cell.split("\\*")
        String id = grids[0].split(",")[0]
        String duration = grids[0].split(",")[1]
        String Anim = grids[1]
        result += "{\"Id\":${Integer.parseInt(id)},\"Duration\":${Integer.parseInt(duration)}"
        result += ",\"Anim\":\"$Anim\","
        String[] fxList = grids[2].split(";")
        if(fxList.length < 1){
            throw new RuntimeException("table=$table row=$row column=$column $cell error=not fxList")
        }
        result += "\"Fx\":["
        for(int j=0;j<fxList.length;j++){
            String[] fx = fxList[j].split(",")
            if(fx.length != 3){
                throw new RuntimeException("table=$table row=$row column=$column $cell")
            }
            // Each effect is id,delay,duration, with the delay and duration parsed as floats,
            // unlike the integer Duration of the head.
            result += "{\"Id\":${Integer.parseInt(fx[0])},\"Delay\":${Float.parseFloat(fx[1])},\"Duration\":${Float.parseFloat(fx[2])}"
            result += (j<fxList.length-1)?"},":"}"
       }

        result += "]},\"Fm_type\":2}"
    }else{
        result += "{\"Fm\":{Array:["
        for(int i=0;i<bufferArray.length;i++){
            // This tests the whole cell, not the entry. Once any entry has a comma, every entry is
            // parsed as a pair, and one without a comma gets Value2 1.
            if(cell.contains(",")){
                String[] secondBufferArray = bufferArray[i].split(",")
                if(secondBufferArray.length == 2) {
                    // Any two-backslash sequence is removed from each value before integer
                    // parsing.
                    result += "{\"Value1\":${Integer.parseInt(secondBufferArray[0].replace("\\\\",""))},\"Value2\":${Integer.parseInt(secondBufferArray[1].replace("\\\\",""))}"
                } else {
                    result += "{\"Value1\":${Integer.parseInt(secondBufferArray[0])},\"Value2\":1"
                }
                result += (i<bufferArray.length - 1)?"},":"}"
            }else{
                result += "${Integer.parseInt(bufferArray[i])}"
                result += (i<bufferArray.length - 1)?",":""
            }
        }
        // The same whole-cell comma test decides the form, giving 3 for pairs and 1 for plain
        // integers.
        if (cell.contains(",")){
            result += "]},\"Fm_type\":3}"
        }else{
            result += "]},\"Fm_type\":1}"
        }
    }

    return result
}

// Reads id;param;param... The first value becomes Id, and any remaining integers form a Param
// array that is omitted when only the id is present. Example: 5;1;2 gives {"Id":5,"Param":[1,2]}.
static String export_Language(String table,String row,String column,String cell){
    String result = ""
    String[] bufferArray = cell.split(";")
    if(bufferArray.length < 1){
        throw new RuntimeException("table=$table row=$row column=$column $cell")
    }else{
        result += "{\"Id\":${Integer.parseInt(bufferArray[0])}"
        if(bufferArray.length >1){
            result += ",\"Param\":["
        for(int i=1;i<bufferArray.length;i++){
            result += "${Integer.parseInt(bufferArray[i])}"
            // The last parameter closes the Param array, so the bracket is written only when at
            // least one parameter exists.
            result += (i<bufferArray.length - 1)?",":"]"
         }
        }
        result+="}"
    }
    return result
}
