/*
 * Keeps a JSON version file whose integer counter rises whenever the MD5 hashes of files in the
 * given directories change. genVersionJson reads the stored record and builds a fresh map of file
 * name to hash. It copies the stored counter into that map and compares the two, writing the file
 * only when they differ.
 */
package com.evlarix.afk

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper
import java.math.BigInteger
import java.security.MessageDigest

class GenVersion {

    static def genVersionJson(csvDirs, File versionFile) {
        def oldVersionInfo = readVersionInfo(versionFile)
        def newVersionInfo = genVersionInfo(csvDirs)
        // Copying the old counter means only the hashes can differ; e.g. stored {version:3,
        // a.csv:h} against fresh {a.csv:h} is equal, so nothing is written.
        newVersionInfo.version = oldVersionInfo.version

        if (oldVersionInfo != newVersionInfo) {
            newVersionInfo.version = newVersionInfo.version + 1
            println("new version: ${newVersionInfo.version}")
            writeVersionInfo(newVersionInfo, versionFile)
        } else {
            println("old version: ${newVersionInfo.version}")
        }

    }

    static def readVersionInfo(File versionFile) {
        if (versionFile.isFile()) {
            def jsonStr = new String(versionFile.readBytes())
            return new JsonSlurper().parseText(jsonStr)
        } else {
            // A missing file counts as version 0, so the first run with any files writes version
            // 1.
            return [version: 0]
        }
    }

    static def writeVersionInfo(def versionInfo, File versionFile) {
        def jsonBuilder = new JsonBuilder()
        jsonBuilder(versionInfo)
        def jsonStr = jsonBuilder.toPrettyString()
        versionFile.withWriter {
            it.println(jsonStr)
        }
    }

    static def genVersionInfo(csvDirs) {
        def versionInfo = [version: 0]
        // Keys are bare file names, so a later directory's file replaces an earlier one with the
        // same name.
        csvDirs.each { csvDir ->
            csvDir.eachFile { csvFile ->
                versionInfo[csvFile.name] = generateMD5(csvFile)
            }
        }
        versionInfo
    }

    static def generateMD5(final file) {
        MessageDigest digest = MessageDigest.getInstance("MD5")
        file.withInputStream() { is ->
            byte[] buffer = new byte[8192]
            int read = 0
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read)
            }
        }
        byte[] md5sum = digest.digest()
        // Signum 1 keeps the value non-negative, and toString(16) drops leading zeros, so a hash
        // may be shorter than 32 characters.
        BigInteger bigInt = new BigInteger(1, md5sum)
        return bigInt.toString(16)
    }

}
