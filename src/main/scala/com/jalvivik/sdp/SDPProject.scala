package com.jalvivik.sdp

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain
import com.jalvivik.sdp.ExternalDependencies.{
  BetterMonadicFor,
  KindProjector,
  ScalaFixSortImports
}
import fm.sbt.S3ResolverPlugin.autoImport.s3CredentialsProvider
import laughedelic.sbt.PublishMore.autoImport._
import org.scalafmt.sbt.ScalafmtPlugin
import sbt.Def.Setting
import sbt.Keys._
import sbt._
import scalafix.sbt.ScalafixPlugin
import scalafix.sbt.ScalafixPlugin.autoImport.scalafixSemanticdb

/** This is an auto plugin which should be enabled on all projects. */
object SDPProject extends AutoPlugin {
  import SDPProjectKeys._

  override def requires: Plugins = ScalafixPlugin && ScalafmtPlugin

  /**
   * allRequirements switches the plugin on automatically wherever both required plugins are
   * present, with no enablePlugins call needed.
   */
  override def trigger: PluginTrigger = allRequirements

  /**
   * Exposing SDPProjectKeys as autoImport puts its keys, configurations, addAliases and the
   * SDPProjectOps extension in scope in every build.sbt.
   */
  val autoImport = SDPProjectKeys

  /**
   * These apply once at ThisBuild scope; the 2.13 version is the default, and commands prefixed
   * with + run against both listed versions.
   */
  override val buildSettings: Seq[Setting[_]] =
    Seq(
      organization := "com.jalvivik.sdp",
      crossScalaVersions := Seq(`Scala2.13Version`, `Scala2.12Version`),
      scalaVersion := `Scala2.13Version`,
      publish / parallelExecution := false
    )

  /**
   * The module name is derived from the project id, so a project with id core is published as
   * sdp-core.
   */
  override val projectSettings: Seq[Setting[_]] =
    Seq(
      name := thisProject.value.id,
      moduleName := "sdp-" + name.value,
      // No sources for doc generation
      Compile / doc / sources := Nil,
      scalacOptions ++= getScalacOptionsByVersion(
        (Compile / scalaVersion).value,
        (ThisProject / crossTarget).value / "semanticdb"
      ),
      // don't fail on warnings or unused imports for the console
      Compile / console / scalacOptions ~= {
        // A Set of strings serves as the filter predicate, so only flags that match these
        // spellings exactly are removed.
        _.filterNot(Set("-Ywarn-unused-import", "-Ywarn-unused:imports", "-Xfatal-warnings"))
      },
      // The Test console uses the same options as the Compile console
      Test / console / scalacOptions := (Compile / console / scalacOptions).value,
      addCompilerPlugin(
        KindProjector.cross(CrossVersion.full)
      ),
      addCompilerPlugin(BetterMonadicFor),
      addCompilerPlugin(ExternalDependencies.Scalaz.Deriving.plugin.cross(CrossVersion.full)),
      addCompilerPlugin(scalafixSemanticdb),
      ThisBuild / ScalafixPlugin.autoImport.scalafixDependencies += ScalaFixSortImports,
      libraryDependencies ++= Seq(
        ExternalDependencies.ScalaTest % Test,
        ExternalDependencies.ScalaCheck % Test,
        ExternalDependencies.ScalaTestScalaCheck % Test
      ),
      fork := true,
      Test / publish / skip := true
    ) ++ Seq(
      Compile / managedClasspath := {
        // The Compile resource directory is prepended, so it comes before every other managed
        // classpath entry.
        Attributed.blank((Compile / resourceDirectory).value) +: (Compile / managedClasspath).value
      }
    )
}

object SDPProjectKeys {

  val `Scala2.13Version` = "2.13.8"
  val `Scala2.12Version` = "2.12.17"
  /**
   * Extending Test lets integration test sources use the test classes and test dependencies.
   */
  val IT: Configuration = IntegrationTest extend Test
  val FunctionalTest: Configuration =
    Configuration.of("FunctionalTest", "fun") extend Test

  /**
  * @param cpl
  *  Command to run for compilation
  * @param fmt
  *  Command to run for formatting
  * @param check
  *  Command to run for formatting checks
  * @param lint
  *  Command to run for linting
  * @param fix
  *  Command to run for fixing linting errors
  * @param scopes
  *  Configurations or test suites for which the commands should be aliased. Eg - `it`, `fun` or `test`
  */
  def addAliases(
      scopes: Seq[String] = Seq("test", "it", "fun"),
      cpl: Option[String] = None,
      fmt: Option[String] = None,
      check: Option[String] = None,
      lint: Option[String] = None,
      fix: Option[String] = None
  ): Seq[Setting[_]] = {
    // Each scope becomes a capitalised axis for the default aliases; for Seq("test", "it") the
    // default cpl alias is "; +compile; +Test / compile; +It / compile".
    val scopesCapitalized = scopes.map(_.capitalize)
    // Each addCommandAlias yields its own settings and flatten joins them; a Some argument
    // replaces that default string entirely, and empty scopes leave only the Compile-level
    // commands.
    Seq(
      addCommandAlias(
        "cpl",
        cpl.getOrElse(
          s"; +compile${scopesCapitalized.map(x => s"; +$x / compile").mkString}"
        )
      ),
      addCommandAlias(
        "fmt",
        fmt.getOrElse(
          s"; scalafmtSbt; Compile / scalafmt${scopesCapitalized.map(x => s"; $x / scalafmt").mkString}"
        )
      ),
      addCommandAlias(
        "check",
        check.getOrElse(
          s"; scalafmtSbtCheck; Compile / scalafmtCheck${scopesCapitalized.map(x => s"; $x / scalafmtCheck").mkString}"
        )
      ),
      addCommandAlias(
        "lint",
        lint.getOrElse(
          s"; Compile / scalafix --check${scopesCapitalized.map(x => s"; $x / scalafix --check").mkString}"
        )
      ),
      addCommandAlias(
        "fix",
        fix.getOrElse(
          s"; Compile / scalafix${scopesCapitalized.map(x => s"; $x / scalafix").mkString}"
        )
      )
    ).flatten
  }

  /**
   * Invisible rank hides the key from listings; it has no value here, and enablePublishing reads
   * it to build the SCM links.
   */
  val gitRepoPath =
    settingKey[String](
      "The path of the repo this project exists in. Eg: If the repo is 'https://git.example/data-team/sample-project'," +
        " then the gitRepoPath is 'data-team/sample-project'."
    ).withRank(KeyRanks.Invisible)

  val publishToResolver =
    settingKey[Resolver](
      "The resolver to use when publishing this artifact. Eg:\"Artifactory Realm\".at(s\"https://artifactory.example/sdp-maven\")"
    ).withRank(KeyRanks.Invisible)

  /**
   * partialVersion yields (major, minor), so "2.12.17" gives (2, 12) and true; any other version,
   * including one that cannot be parsed, gives false.
   */
  def `isScala2.12`(scalaVersion: String): Boolean =
    CrossVersion.partialVersion(scalaVersion) match {
      case Some((2, 12)) => true
      case _             => false
    }

  /**
   * Defined as the negation, so it is true for every version that is not 2.12, not only 2.13.
   */
  def `isScala2.13`(scalaVersion: String): Boolean = !`isScala2.12`(scalaVersion)

  def getScalacOptionsByVersion(
      version: String,
      semanticDbPath: java.io.File
  ): Seq[String] = {
    // The semanticdb output directory is passed through, so the compiler flags can point
    // semanticdb output at it.
    if (`isScala2.12`(version)) {
      CompilerFlags.`_2.12.x`(semanticDbPath)
    } else {
      CompilerFlags.`_2.13.x`(semanticDbPath)
    }
  }

  /**
   * As a value class the wrapper normally costs no allocation; each method returns a new Project,
   * so calls chain.
   */
  final implicit class SDPProjectOps(private val p: Project) extends AnyVal {

    /** AWS settings for running against localstack */
    def withLocalstackAwsSettings(config: Configuration): Project =
      // inConfig scopes these options and variables to the given configuration only, leaving
      // ordinary test and run tasks unchanged.
      p.configs(config)
        .settings(inConfig(config) {
          Seq(
            javaOptions += "-Dcom.amazonaws.sdk.disableCertChecking=true",
            // disable CBOR through both env vars
            envVars ++= Map("AWS_CBOR_DISABLE" -> "true", "CBOR_ENABLED" -> "false")
          )
        })

    def enableIntegrationTests(buildImage: Boolean = false): Project =
      enableDockerCompose(IT, buildImage)
        .settings(inConfig(IT) {
          ScalafmtPlugin.scalafmtConfigSettings ++
            Defaults.itSettings ++
            ScalafixPlugin.autoImport.scalafixConfigSettings(IT)
        })
        .withLocalstackAwsSettings(IT)

    def enableFunctionalTests(buildImage: Boolean = false): Project =
      // Unlike integration tests this uses the standard test settings and adds Bloop settings,
      // which come back empty when Bloop cannot be loaded.
      enableDockerCompose(FunctionalTest, buildImage)
        .settings(inConfig(FunctionalTest) {
          ScalafmtPlugin.scalafmtConfigSettings ++
            Defaults.testSettings ++
            BloopSettings.default ++
            ScalafixPlugin.autoImport.scalafixConfigSettings(FunctionalTest)
        })
        .withLocalstackAwsSettings(FunctionalTest)

    /**
     * The network and compose project names default to test_network and docker unless the caller
     * overrides them.
     */
    def enableDockerCompose(
        config: Configuration,
        buildImage: Boolean,
        networkName: String = "test_network",
        composeProjectName: String = "docker"
    ): Project =
      p.configs(config)
        .enablePlugins(DockerComposePlugin)
        .settings {
          DockerComposePlugin.settings(
            config,
            networkName = networkName,
            buildImage = buildImage,
            composeProjectName = composeProjectName
          )
        }

    def enableDockerImage(mainClass: Option[String]): Project =
      p.enablePlugins(DockerImagePlugin).settings(DockerImagePlugin.settings(mainClass))

    def disablePublishing: Project =
      p.settings(publish / skip := true)

    def enablePublishing: Project =
      // Credentials come from environment variables and become empty strings when these are unset.
      p.settings(
        Seq(
          publishTo := Some(publishToResolver.value),
          credentials += Credentials(
            "Artifactory Realm",
            "artifactory.example",
            sys.env.getOrElse("ARTIFACTORY_USER", ""),
            sys.env.getOrElse("ARTIFACTORY_PASSWORD", "")
          ),
          publishMavenStyle := true,
          scmInfo := Some(
            ScmInfo(
              url(s"https://git.example/${gitRepoPath.value}"),
              s"scm:git@git.example:${gitRepoPath.value}.git"
            )
          )
        ),
        s3CredentialsProvider := { _ =>
          // The bucket name is ignored, so every S3 bucket uses the default AWS credential chain.
          DefaultAWSCredentialsProviderChain.getInstance()
        }
      )

    def enableMultiPublishing: Project = {
      // Builds on enablePublishing so publishTo is already set when publishResolvers reads it.
      enablePublishing
        .settings(
          publishResolvers := {
            val repository = "SDP Artifacts Maven" at "s3://maven-artifacts.example/artifactory"
            // With publishTo set, publish goes to the S3 repository and then that resolver; with
            // None it goes to the S3 repository alone.
            publishTo.value match {
              case Some(resolver) =>
                Seq(repository, resolver)
              case None => Seq(repository)
            }
          },
          publish := publishAll.value
        )
    }

    /**
     * On 2.12 macro annotations need the paradise compiler plugin; on any other version the
     * -Ymacro-annotations flag is used instead, and both get the experimental macros language
     * flag.
     */
    def enableMacros: Project =
      p.settings(
        libraryDependencies ++= (if (`isScala2.12`((Compile / scalaVersion).value))
                                   Seq(
                                     compilerPlugin(
                                       ExternalDependencies.MacroParadise.cross(CrossVersion.full)
                                     )
                                   )
                                 else Nil),
        scalacOptions ++= Seq("-language:experimental.macros") ++
          (if (`isScala2.13`((Compile / scalaVersion).value))
             Seq("-Ymacro-annotations")
           else Nil) // new macro annotation way
      )
  }

}

trait ExternalSettings {

  import scala.reflect.runtime.{universe => ru}
  import scala.util.Try

  /**
   * The name is split at its last dot, so "bloop.integrations.sbt.BloopDefaults.configSettings"
   * gives module bloop.integrations.sbt.BloopDefaults and member configSettings; args None reads
   * the member as a field, Some(seq) invokes it as a method with those arguments.
   */
  def loadIfExists[T](
      fullyQualifiedName: String,
      args: Option[Seq[Any]],
      default: => T
  ): T = {
    val tokens = fullyQualifiedName.split('.')
    val memberName = tokens.last
    val moduleName = tokens.take(tokens.length - 1).mkString(".")
    val runtimeMirror = ru.runtimeMirror(getClass.getClassLoader)
    val value: Try[T] =
      // A missing object makes staticModule throw, and a missing member yields NoSymbol so asTerm
      // or asMethod throws; Try captures both, and the default is used instead.
      Try(runtimeMirror.staticModule(moduleName))
        .map { module =>
          val instanceMirror = runtimeMirror.reflect(runtimeMirror.reflectModule(module).instance)
          val member = instanceMirror.symbol.info.member(ru.TermName(memberName))
          args.fold {
            instanceMirror.reflectField(member.asTerm).get
          } { seq =>
            instanceMirror.reflectMethod(member.asMethod)(seq: _*)
          }
        }
        .asInstanceOf[Try[T]]
    // The cast is unchecked because of erasure, so the value is returned as whatever the member
    // produced.
    value.getOrElse(default)
  }

}

object BloopSettings extends ExternalSettings {

  val default: Seq[Def.Setting[_]] =
    // Some(Nil) invokes configSettings as a method with no arguments, and an empty list is the
    // fallback.
    loadIfExists("bloop.integrations.sbt.BloopDefaults.configSettings", Some(Nil), Nil)
}
