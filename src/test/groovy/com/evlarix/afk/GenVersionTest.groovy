/*
 * Checks that GenVersion starts the version at 1, keeps it when the watched files are unchanged,
 * and raises it by one after a file's content changes.
 */
package com.evlarix.afk

import groovy.json.JsonSlurper
import org.junit.Test

import java.nio.file.Files

class GenVersionTest {
    @Test
    void versionRisesOnlyWhenAFileChanges() {
        File a = Files.createTempDirectory("a").toFile(), b = Files.createTempDirectory("b").toFile()
        new File(a, "x.csv").text = "1"
        new File(b, "y.csv").text = "2"
        // The version file sits beside directory a, not inside either watched directory.
        File versionFile = new File(a.parentFile, "${a.name}.json")
        def version = { new JsonSlurper().parse(versionFile).version }

        GenVersion.genVersionJson([a, b], versionFile)
        assert version() == 1
        GenVersion.genVersionJson([a, b], versionFile)
        assert version() == 1
        new File(b, "y.csv").text = "3"
        GenVersion.genVersionJson([a, b], versionFile)
        assert version() == 2
    }
}
