/*
 * End-to-end checks that run the example build through its own sbt script, with stubs/bin first on
 * PATH and DOCKER_LOG pointing at target/docker.log, so every docker command can be read back
 * afterwards. The companion object holds the shared paths, runSbt, which returns the exit code and
 * the colour-free output, and a parser for show output. crossCompile is lazy, so the tests that
 * need it share one cross-build. Tests that touch docker call resetDocker first and then compare
 * dockerCalls with the exact command sequence they expect.
 */
package com.jalvivik.sdp

import java.io.File
import java.net.{ServerSocket, Socket}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sbt.io.IO

import scala.sys.process.{Process, ProcessLogger}
import scala.util.Try

/** Runs sbt on example/ as its users do (example/sbt), with the Docker stand-in first on PATH. */
object ExampleTest {
  /**
   * Relative paths resolve against the JVM's working directory, so example/ must sit under the
   * directory the tests start in.
   */
  val example = new File("example").getAbsoluteFile
  val published = new File(example, "target/published/com/jalvivik/sdp")
  /**
   * Absolute, because sbt runs with example/ as its working directory and gets this path through
   * DOCKER_LOG.
   */
  val dockerLog = new File("target/docker.log").getAbsoluteFile
  // The Docker stand-in keeps the networks it created here.
  val dockerNetworks = new File(dockerLog.getPath + ".networks")

  /**
   * Runs example/sbt with the commands as arguments and example/ as the working directory, setting
   * PATH and DOCKER_LOG before the caller's env pairs. It collects every output line, echoes the
   * lot to the console and returns it with the exit code.
   */
  def runSbt(env: (String, String)*)(commands: String*): (Int, String) = {
    val out = new StringBuilder
    // Putting stubs/bin ahead of the inherited PATH makes its docker the one found;
    // sys.env("PATH") throws if PATH is unset.
    val path = new File("stubs/bin").getAbsolutePath + File.pathSeparator + sys.env("PATH")
    val all = Seq("PATH" -> path, "DOCKER_LOG" -> dockerLog.getPath) ++ env
    val code = Process(new File(example, "sbt").getPath +: commands, example, all: _*)
      // sbt colours its output when CI is set; the escapes are dropped.
      .!(ProcessLogger(line => out.synchronized(out.append(line.replaceAll("\u001b\\[[0-9;]*[A-Za-z]", "")).append('\n'))))
    println(out)
    (code, out.toString)
  }

  /**
   * Lines of dockerLog, which the tests compare in order with the docker command lines they
   * expect.
   */
  def dockerCalls(): Seq[String] = IO.readLines(dockerLog)

  /**
   * Deleting both files gives each test no logged calls and no recorded networks, which decides
   * whether a network create is expected.
   */
  def resetDocker(): Unit = IO.delete(Seq(dockerLog, dockerNetworks))

  /** The values that each `show` of a task listed, in order, compiler plugins left out. */
  def shown(out: String): Seq[Seq[String]] =
    // Splitting on [success] gives one more chunk than there are successful tasks; the last chunk
    // is whatever follows the final [success]. Within a chunk, lines starting with the 9-character
    // "[info] * " prefix are listed values, so "[info] * -deprecation" becomes "-deprecation".
    out.split("\\[success\\]").toSeq.map(_.split("\n").toSeq.collect {
      case line if line.startsWith("[info] * ") && !line.startsWith("[info] * -Xplugin") => line.drop(9)
    })

  /**
   * Deleting both version directories first forces a real compile on each version, so the
   * Main.class checks can't be met by old output; the show commands put the settings the tests
   * search into the same output.
   */
  lazy val crossCompile: (Int, String) = {
    IO.delete(new File(example, "target/scala-2.12"))
    IO.delete(new File(example, "target/scala-2.13"))
    runSbt()("show organization moduleName crossScalaVersions", "show Compile/scalacOptions libraryDependencies", "+compile")
  }

  /**
   * Asserts the shared cross-build exited with 0 and produced Main.class for 2.12 and for 2.13;
   * each version string doubles as its failure message.
   */
  def compiledOnBothVersions(): Unit = {
    assertEquals(0, crossCompile._1)
    Seq("2.12", "2.13").foreach { v =>
      assertTrue(new File(example, s"target/scala-$v/classes/example/Main.class").isFile, v)
    }
  }
}

class ExampleTest {
  import ExampleTest._

  /**
   * Searches the cross-build output for the organization, module name, version list, the 2.13
   * semanticdb root under example/, and the plugin jars used on 2.13.
   */
  @Test def everyProjectGetsTheSettingsAndCrossCompiles(): Unit = {
    compiledOnBothVersions()
    Seq(
      "com.jalvivik.sdp",
      "sdp-app",
      "List(2.13.8, 2.12.17)",
      s"-P:semanticdb:targetroot:$example/target/scala-2.13/semanticdb",
      "kind-projector_2.13.8-0.13.2.jar",
      "better-monadic-for_2.13-0.3.1.jar",
      "deriving-plugin_2.13.8-3.0.0-M3.jar",
      "semanticdb-scalac_2.13.8-4.7.8.jar"
    ).foreach(s => assertTrue(crossCompile._2.contains(s), s))
  }

  /**
   * The library coordinates must appear in the libraryDependencies output of the same build that
   * compiled on both versions.
   */
  @Test def catalogueEntriesResolveAndCompile(): Unit = {
    compiledOnBothVersions()
    Seq("org.typelevel:cats-core:2.6.1", "com.chuusai:shapeless:2.3.7").foreach { s =>
      assertTrue(crossCompile._2.contains(s), s)
    }
  }

  /**
   * Five show commands come before the trailing chunk, so the pattern at 289 needs exactly this
   * command list.
   */
  @Test def consolesDropExactlyTheThreeFlags(): Unit = {
    val (code, out) = runSbt()(
      "show scalacOptions",
      "show Compile/console/scalacOptions",
      "show Test/console/scalacOptions",
      "++2.12.17",
      "show scalacOptions",
      "show Compile/console/scalacOptions"
    )
    assertEquals(0, code)
    // The last chunk follows the final [success], holds no show output and is discarded.
    val Seq(compile13, console13, test13, compile12, console12, _) = shown(out)
    // Console options are the compile options minus the unused-import flag and -Xfatal-warnings,
    // in the same order.
    assertEquals(compile13.filterNot(Set("-Ywarn-unused:imports", "-Xfatal-warnings")), console13)
    assertEquals(console13, test13)
    assertEquals(compile12.filterNot(Set("-Ywarn-unused-import", "-Xfatal-warnings")), console12)
    // filterNot would also pass if compile12 lacked one of the flags; the size difference of 2
    // proves both were present.
    assertEquals(2, compile12.size - console12.size)
  }

  @Test def aliasesRun(): Unit = {
    // alias prints the alias definitions that the assertions match word for word; check, lint,
    // cpl, fix and fmt must all then run with a zero exit.
    val (code, out) = runSbt()("alias", "check", "lint", "cpl", "fix", "fmt")
    assertEquals(0, code)
    assertTrue(out.contains("cpl = ; +compile; +macros / compile"))
    assertTrue(out.contains("lint = ; Compile / scalafix --check; Test / scalafix --check; It / scalafix --check"))
  }

  /**
   * On the first run no network is recorded, so inspect is followed by create, and compose goes up
   * before the tests and down after them.
   */
  @Test def integrationTestsRunAroundCompose(): Unit = {
    resetDocker()
    assertEquals(0, runSbt()("IntegrationTest/test")._1)
    val compose = s"docker compose -p docker -f $example/docker/docker-compose.yml"
    val network = Seq("docker network inspect test_network", "docker network create test_network")
    assertEquals(network ++ Seq(s"$compose up -d", s"$compose down"), dockerCalls())
    // The network exists now, and compose goes down after a failing test too.
    resetDocker()
    // With test_network recorded, only inspect is expected before up; EXAMPLE_FAIL makes the
    // integration spec fail, and down must still follow.
    IO.write(dockerNetworks, "test_network\n")
    assertNotEquals(0, runSbt("EXAMPLE_FAIL" -> "1")("IntegrationTest/test")._1)
    assertEquals(Seq("docker network inspect test_network", s"$compose up -d", s"$compose down"), dockerCalls())
  }

  /**
   * Runs the functional tests and bloopInstall in one session, then looks for the spec's test
   * name, the compose up call and .bloop/app-fun.json.
   */
  @Test def functionalTestsRunAroundComposeWithBloopSettings(): Unit = {
    resetDocker()
    IO.delete(new File(example, ".bloop"))
    val (code, out) = runSbt()("FunctionalTest/test", "bloopInstall")
    assertEquals(0, code)
    assertTrue(out.contains("the for comprehension sums the pair"))
    assertTrue(dockerCalls().contains(s"docker compose -p docker -f $example/docker/docker-compose.yml up -d"))
    assertTrue(new File(example, ".bloop/app-fun.json").isFile)
  }

  /**
   * images has its own compose project (sdp) and network (sdp_network); because it builds an
   * image, docker build must come before the network inspect.
   */
  @Test def composeBuildsTheImageFirstAndUsesItsOwnNames(): Unit = {
    resetDocker()
    assertEquals(0, runSbt()("images/test")._1)
    val compose = s"docker compose -p sdp -f $example/images/docker/docker-compose.yml"
    val expected = Seq(
      s"docker build -t sdp-images:0.1.0-SNAPSHOT $example/images/target/docker",
      "docker network inspect sdp_network",
      "docker network create sdp_network",
      s"$compose up -d",
      s"$compose down"
    )
    assertEquals(expected, dockerCalls())
  }

  @Test def dockerImagesStageJarsAndRunTheMainClass(): Unit = {
    resetDocker()
    // Builds the root image and the images image in one run; the expected build calls follow the
    // command order.
    assertEquals(0, runSbt()("dockerImage", "images/dockerImage")._1)
    val staged = new File(example, "target/docker")
    assertEquals(
      Seq(s"docker build -t sdp-app:0.1.0-SNAPSHOT $staged", s"docker build -t sdp-images:0.1.0-SNAPSHOT $example/images/target/docker"),
      dockerCalls()
    )
    // Each Dockerfile's entry point ends with its own project's quoted main class.
    assertTrue(IO.read(new File(staged, "Dockerfile")).contains("\"example.Main\"]"))
    assertTrue(IO.read(new File(example, "images/target/docker/Dockerfile")).contains("\"example.ImagesMain\"]"))
    val jars = new File(staged, "lib").list().toSeq
    Seq("sdp-app_2.13-0.1.0-SNAPSHOT.jar", "cats-core_2.13-2.6.1.jar").foreach(j => assertTrue(jars.contains(j), j))
  }

  @Test def publishingGoesToTheResolverAndDisabledProjectsPublishNothing(): Unit = {
    IO.delete(published)
    // Credentials come from the environment; the show output confirms they reach lib/credentials.
    val env = Seq("ARTIFACTORY_USER" -> "alice", "ARTIFACTORY_PASSWORD" -> "secret")
    val (code, out) = runSbt(env: _*)("lib/publish", "off/publish", "show lib/scmInfo lib/credentials")
    assertEquals(0, code)
    Seq("pom", "jar").foreach { ext =>
      assertTrue(new File(published, s"sdp-lib_2.13/0.1.0-SNAPSHOT/sdp-lib_2.13-0.1.0-SNAPSHOT.$ext").isFile, ext)
    }
    // off/publish must exit with 0 yet write no artifact directory.
    assertFalse(new File(published, "sdp-off_2.13").exists)
    assertTrue(out.contains("ScmInfo(https://git.example/data-team/example, scm:git@git.example:data-team/example.git"))
    assertTrue(out.contains("DirectCredentials(\"Artifactory Realm\", \"artifactory.example\", \"alice\""))
  }

  @Test def multiPublishingGoesToS3AndThenToTheResolver(): Unit = {
    val store = new File("target/s3").getAbsoluteFile
    IO.delete(Seq(store, published))
    // Opening a ServerSocket on port 0 and closing it yields a port that was free a moment before,
    // for the S3 server.
    val port = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    // Starts stubs/s3.py in the background with the store directory and port; destroy in finally
    // stops it even when an assertion fails.
    val s3 = Process(Seq("python3", "stubs/s3.py", store.getPath, port.toString)).run()
    try {
      // Polls every 200 ms for up to 30 s until a TCP connect succeeds; if the deadline passes,
      // the loop just ends and sbt runs anyway.
      val deadline = System.currentTimeMillis + 30000
      while (Try(new Socket("127.0.0.1", port).close()).isFailure && System.currentTimeMillis < deadline)
        Thread.sleep(200)
      // JAVA_OPTS sends sbt's HTTPS through the local port as a proxy, points host lookup at a
      // hosts file in the store and turns off SDK certificate checks; the AWS keys are dummies.
      val (code, out) = runSbt(
        "JAVA_OPTS" -> (s"-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$port -Djdk.net.hosts.file=$store/hosts" +
          " -Dcom.amazonaws.sdk.disableCertChecking=true"),
        "AWS_ACCESS_KEY_ID" -> "dummy",
        "AWS_SECRET_ACCESS_KEY" -> "dummy"
      )("multi/publish")
      assertEquals(0, code)
      // The S3 publish must be logged before the folder publish.
      assertTrue(out.indexOf("Publishing to SDP Artifacts Maven") < out.indexOf("Publishing to folder"))
      Seq("pom", "jar").foreach { ext =>
        val file = s"sdp-multi_2.13/0.1.0-SNAPSHOT/sdp-multi_2.13-0.1.0-SNAPSHOT.$ext"
        val inS3 = new File(store, s"maven-artifacts.example/artifactory/com/jalvivik/sdp/$file")
        // Byte equality shows that the folder and S3 received the same pom and jar.
        assertArrayEquals(IO.readBytes(new File(published, file)), IO.readBytes(inS3), ext)
      }
    } finally s3.destroy()
  }

  @Test def macrosGetParadiseOn2_12AndMacroAnnotationsOn2_13(): Unit = {
    val show = "show macros/scalacOptions macros/libraryDependencies"
    val (code, out) = runSbt()("+macros/compile", show, "++2.12.17", show)
    assertEquals(0, code)
    // lastIndexOf is used because +macros/compile also switches to 2.12.17 earlier. The first part
    // holds the 2.13 show, and the second holds the 2.12 show.
    val (on2_13, on2_12) = out.splitAt(out.lastIndexOf("Setting Scala version to 2.12.17"))
    Seq(on2_13, on2_12).foreach(part => assertTrue(part.contains("-language:experimental.macros")))
    assertTrue(on2_13.contains("-Ymacro-annotations"))
    assertFalse(on2_13.contains("paradise"))
    assertTrue(on2_12.contains("org.scalamacros:paradise:2.1.1:plugin"))
    assertFalse(on2_12.contains("-Ymacro-annotations"))
  }
}
