/*
 * Defines the dockerImage task. It stages the runtime jars under target/docker/lib, writes a
 * Dockerfile whose entry point runs the chosen main class, runs docker build and returns the tag
 * moduleName:version, such as sdp-images:0.1.0-SNAPSHOT.
 */
package com.jalvivik.sdp

import sbt.Keys._
import sbt._

/** Builds the project's Docker image from its runtime jars. */
object DockerImagePlugin extends AutoPlugin {

  object autoImport {
    val dockerImage = taskKey[String]("Builds the project's Docker image and gives its tag.")
  }
  import autoImport._

  def settings(mainClass: Option[String]): Seq[Setting[_]] =
    Seq(
      dockerImage := {
        val log = streams.value.log
        val dir = target.value / "docker"
        val found = (Compile / Keys.mainClass).value
        // The argument wins over the Compile main class; with neither, the task fails before
        // anything is deleted or built.
        val main = mainClass.orElse(found).getOrElse(sys.error("No main class for the Docker image"))
        val jars = (Runtime / fullClasspathAsJars).value.files
        IO.delete(dir)
        IO.copy(jars.map(jar => jar -> dir / "lib" / jar.getName))
        IO.write(
          dir / "Dockerfile",
          s"""FROM eclipse-temurin:17-jre
             |COPY lib /app/lib
             |ENTRYPOINT ["java", "-cp", "/app/lib/*", "$main"]
             |""".stripMargin
        )
        val tag = s"${moduleName.value}:${version.value}"
        DockerComposePlugin.docker(log, "build", "-t", tag, dir.getPath)
        tag
      }
    )
}
