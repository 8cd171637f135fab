package com.midelor

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Runs the interactive-images API stand-in (stubs/api) as its README command does, on a free port
 * of 127.0.0.1 over a copy of its sample data, and points the app at it. What it prints is echoed
 * and kept in [output].
 */
object ApiStandIn {
    val dataDir: File = Files.createTempDirectory("api-data").toFile()
    val output = CopyOnWriteArrayList<String>()
    val url: String

    init {
        File("stubs/api/data").copyRecursively(dataDir)
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/api/InteractiveImagesServer.java", "0", dataDir.path)
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        val first = reader.readLine() ?: error("The API stand-in did not start")
        url = Regex("http://[0-9.]+:[0-9]+").find(first)?.value ?: error(first)
        thread(isDaemon = true) {
            reader.forEachLine {
                println("[api] $it")
                output.add(it)
            }
        }
        System.setProperty("lp.api.url", "$url/api/")
        System.setProperty("lp.media.url", "$url/media/%s.mp4")
    }
}
