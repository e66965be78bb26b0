// SDPProject applies to every project here; each project shows one way of enabling SDP's parts.
import com.jalvivik.sdp.ExternalDependencies

// Default scopes (test, it, fun); cpl is given explicitly, so it replaces the generated one.
addAliases(cpl = Some("; +compile; +macros / compile"))

ThisBuild / gitRepoPath := "data-team/example"
ThisBuild / publishToResolver :=
  "folder" at (ThisBuild / baseDirectory).value.toURI.toString + "target/published"

lazy val app = (project in file("."))
  .enableIntegrationTests()
  .enableFunctionalTests()
  .enableDockerImage(Some("example.Main"))
  .settings(
    libraryDependencies ++= Seq(
      ExternalDependencies.Cats.core,
      ExternalDependencies.Shapeless
    )
  )

lazy val macros = project.enableMacros
  .settings(
    libraryDependencies += scalaOrganization.value % "scala-reflect" % scalaVersion.value
  )

lazy val images = project
  .enableDockerImage(None)
  .enableDockerCompose(Test, buildImage = true, "sdp_network", "sdp")

lazy val lib = project.enablePublishing

lazy val off = project.enablePublishing.disablePublishing

lazy val multi = project.enableMultiPublishing
