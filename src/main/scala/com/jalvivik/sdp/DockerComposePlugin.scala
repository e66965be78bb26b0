package com.jalvivik.sdp

import com.jalvivik.sdp.DockerImagePlugin.autoImport.dockerImage
import sbt.Keys._
import sbt._

import scala.sys.process.{Process, ProcessLogger}

/** Runs a configuration's tests with the project's Docker Compose services up. */
object DockerComposePlugin extends AutoPlugin {

  /** Runs the `docker` program on PATH and fails when it fails. */
  def docker(log: Logger, args: String*): Unit = {
    log.info(("docker" +: args).mkString(" "))
    if (Process("docker" +: args).!(log) != 0) sys.error(s"docker ${args.mkString(" ")} failed")
  }

  def settings(
      config: Configuration,
      networkName: String,
      buildImage: Boolean,
      composeProjectName: String
  ): Seq[Setting[_]] =
    Seq(
      config / testOptions ++= {
        val log = sLog.value
        val compose = Seq("compose", "-p", composeProjectName, "-f") :+
          (baseDirectory.value / "docker" / "docker-compose.yml").getPath
        Seq(
          Tests.Setup { () =>
            if (Process(Seq("docker", "network", "inspect", networkName)).!(ProcessLogger(_ => ())) != 0)
              docker(log, "network", "create", networkName)
            docker(log, compose ++ Seq("up", "-d"): _*)
          },
          // Cleanup runs after the tests whether they pass or fail.
          Tests.Cleanup(() => docker(log, compose :+ "down": _*))
        )
      }
    ) ++ (if (buildImage) Seq(config / testOptions := (config / testOptions).dependsOn(dockerImage).value)
          else Nil)
}
