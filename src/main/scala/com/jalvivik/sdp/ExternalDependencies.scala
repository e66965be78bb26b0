/*
 * Defines sbt module coordinates for third-party libraries as named values, so that build
 * definitions can add them to their dependencies by name instead of repeating group, artifact and
 * version strings. Each value is an sbt ModuleID. The `%%` operator appends the Scala binary
 * version suffix to the artifact name, while a single `%` uses the name unchanged, as for plain
 * Java libraries. Coordinates are grouped into nested objects by library family, and many groups
 * share one version value so that their modules move together when it changes. A value only takes
 * effect where a build references it.
 */
package com.jalvivik.sdp

import sbt._

object ExternalDependencies {

  /**
   * Each top-level entry carries its own literal version and shares it with nothing, so changing
   * one string affects only that artifact.
   */
  val BetterMonadicFor = "com.olegpy"          %% "better-monadic-for"    % "0.3.1"
  val DeltaLake        = "io.delta"            %% "delta-core"            % "1.0.0"
  val FlatBuffers      = "com.google.flatbuffers" % "flatbuffers-java"    % "1.11.0"
  val Guava            = "com.google.guava"       % "guava"               % "30.1.1-jre"
  val Jurl             = "com.github.anthonynsimon" % "jurl"              % "0.4.2"
  val KindProjector    = "org.typelevel"       %% "kind-projector"        % "0.13.2"
  val Logback          = "ch.qos.logback"      % "logback-classic"        % "1.2.3"
  val LogstashLogbackEncoder = "net.logstash.logback"  % "logstash-logback-encoder"    % "6.3"
  val MacroParadise    = "org.scalamacros"     % "paradise"               % "2.1.1"
  val Magnolia         = "com.propensive"      %% "magnolia"              % "0.17.0"
  val Redisson         = "org.redisson"        % "redisson"               % "3.15.5"
  val ScalaCheck       = "org.scalacheck"      %% "scalacheck"            % "1.15.4"
  val Scalactic        = "org.scalactic"       %% "scalactic"             % "3.2.9"
  val ScalaTest        = "org.scalatest"       %% "scalatest"             % "3.2.9"
  val ScalaFixSortImports = "com.github.liancheng" %% "organize-imports"   % "0.5.0"
  val ScalaTestScalaCheck = "org.scalatestplus" %% "scalacheck-1-14"       % "3.2.2.0"
  val Scopt            = "com.github.scopt"    %% "scopt"                 % "4.0.0-RC2"
  val Shapeless        = "com.chuusai"         %% "shapeless"             % "2.3.7"
  val SymphoniaLambdaLogging = "io.symphonia"  %  "lambda-logging"        % "1.0.3"
  val TimeParserRFC3339 = "com.ethlo.time"     % "itu"                    % "1.3.0"
  val CatsEffectTestingScalatest = "com.codecommit" %% "cats-effect-testing-scalatest" % "0.5.0"

  object Simulacrum {
    /**
     * Both Simulacrum artifacts read this public version value, so they always resolve to the same
     * release.
     */
    val simulacrumVersion = "0.5.4"

    val scalafix               = "org.typelevel" %% "simulacrum-scalafix" % simulacrumVersion
    val scalafixAnnotations    = "org.typelevel" %% "simulacrum-scalafix-annotations" % simulacrumVersion
  }

  object Akka {
    val stream = "com.typesafe.akka" %% "akka-stream" % "2.6.14"
  }

  object Aws {
    /**
     * The two SDK generations use different group IDs (com.amazonaws and software.amazon.awssdk),
     * so both can be on a classpath together. Every sdkV1 below reads sdkV1version and every v2
     * artifact reads sdkV2version, so editing one of these strings moves all services of that
     * generation at once.
     */
    val sdkV1version = "1.11.312"
    val sdkV2version = "2.15.31"

    /**
     * Service objects like this one expose both generations under the same field names, sdkV1 and
     * sdkV2, so a build picks the generation by field name.
     */
    object Core {
      val sdkV1 = "com.amazonaws"    %  "aws-java-sdk-core" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "sdk-core"     % sdkV2version
    }

    object DynamoDB {
      val sdkV1 = "com.amazonaws"    % "aws-java-sdk-dynamodb" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "dynamodb"        % sdkV2version
    }

    object Cloudwatch {
      val sdkV1 = "com.amazonaws"    % "aws-java-sdk-cloudwatch" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "cloudwatch" % sdkV2version
    }

    object Elasticache {
      val sdkV1 = "com.amazonaws"          % "aws-java-sdk-elasticache" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "elasticache"              % sdkV2version
    }

    object Http {
      /**
       * The v2 Apache HTTP client follows sdkV2version, which keeps it at the same release as the
       * v2 service modules.
       */
      val apacheV2 = "software.amazon.awssdk" % "apache-client" % sdkV2version
    }

    object Kinesis {
      /**
       * The aggregator, the client library and the producer each carry their own literal version
       * and follow neither sdkV1version nor sdkV2version.
       */
      val aggregator = "com.amazonaws"     % "amazon-kinesis-aggregator" % "1.0.3"
      val kcl        = "software.amazon.kinesis" % "amazon-kinesis-client" % "2.3.4"
      val kpl        = "com.amazonaws"     % "amazon-kinesis-producer"   % "0.14.3"
      val sdkV1      = "com.amazonaws"     %  "aws-java-sdk-kinesis"     % sdkV1version
      val sdkV2      = "software.amazon.awssdk" % "kinesis"               % sdkV2version
    }

    object Sts {
      val sdkV1 = "com.amazonaws"    % "aws-java-sdk-sts" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "sts"        % sdkV2version
    }

    object Lambda {
      /**
       * Both Lambda artifacts are versioned independently of the two SDK version values.
       */
      val events = "com.amazonaws" % "aws-lambda-java-events" % "3.6.0"
      val core   = "com.amazonaws" % "aws-lambda-java-core"   % "1.2.1"
    }

    object S3 {
      val sdkV1 = "com.amazonaws"    %  "aws-java-sdk-s3" % sdkV1version
      val sdkV2 = "software.amazon.awssdk" % "s3"           % sdkV2version
    }

    object Regions {
      val sdkV2 = "software.amazon.awssdk"  %  "regions" % sdkV2version
    }
  }

  object Cats {

    /**
     * The Cats artifacts have separate literal versions rather than a shared value. For example,
     * core and laws both read 2.6.1 today, but editing one string leaves the other unchanged.
     */
    val core                = "org.typelevel" %% "cats-core" % "2.6.1"
    val laws                = "org.typelevel" %% "cats-testkit" % "2.6.1"
    val disciplineScalatest = "org.typelevel" %% "discipline-scalatest" % "2.1.0"
    val effect              = "org.typelevel" %% "cats-effect" % "2.5.1"
    val mtl                 = "org.typelevel" %% "cats-mtl-core" % "0.7.1"

  }

  object Circe {

    /**
     * All Circe modules except derivation read this value.
     */
    val circeVersion = "0.13.0"

    val core       = "io.circe" %% "circe-core"   % circeVersion
    val parser     = "io.circe" %% "circe-parser" % circeVersion
    val refined    = "io.circe" %% "circe-refined" % circeVersion
    /**
     * Derivation is pinned to its own milestone string, so changing circeVersion does not move it.
     */
    val derivation = "io.circe" %% "circe-derivation" % "0.13.0-M5"
    val jackson    = "io.circe" %% "circe-jackson210" % circeVersion
    val testing    = "io.circe" %% "circe-testing" % circeVersion

  }

  object Ciris {

    /**
     * Because this version is private, it is readable only inside this object: builds can use the
     * three Ciris modules but cannot refer to the version string itself.
     */
    private val cirisVersion = "1.2.1"

    val core       = "is.cir" %% "ciris"            % cirisVersion
    val enumeratum = "is.cir" %% "ciris-enumeratum" % cirisVersion
    val refined    = "is.cir" %% "ciris-refined"    % cirisVersion

  }

  object Datadog {
    val dogStatsd = "com.datadoghq" % "java-dogstatsd-client" % "2.8.1"
  }

  object Enumeratum {
    /**
     * The core, circe and scalacheck integrations share one version, keeping them on the same
     * enumeratum release.
     */
    val enumeratumVersion = "1.6.1"

    val core      = "com.beachape" %% "enumeratum"            % enumeratumVersion
    val circe     = "com.beachape" %% "enumeratum-circe"      % enumeratumVersion
    val scalacheck = "com.beachape" %% "enumeratum-scalacheck" % enumeratumVersion
  }

  object FS2 {
    /**
     * The core and io modules share fs2Version, so they cannot drift apart.
     */
    val fs2Version = "2.5.6"

    val core = "co.fs2" %% "fs2-core" % fs2Version
    val io   = "co.fs2" %% "fs2-io" % fs2Version
  }

  object Gatling {
    /**
     * The four Gatling modules follow gatlingVersion, while the frontline probe follows its own
     * frontlineVersion.
     */
    val gatlingVersion = "3.3.1"
    val frontlineVersion = "1.10.1"

    val app               = "io.gatling" % "gatling-app" % gatlingVersion
    val highcharts        = "io.gatling.highcharts" % "gatling-charts-highcharts" % gatlingVersion
    val http              = "io.gatling" % "gatling-http" % gatlingVersion
    val testFramework     = "io.gatling" % "gatling-test-framework" % gatlingVersion
    val frontlineProbe    = "io.gatling.frontline" % "frontline-probe" % frontlineVersion
  }

  object Http4s {
    val http4sVersion = "0.21.23"

    val dsl         = "org.http4s" %% "http4s-dsl" % http4sVersion
    val blazeServer = "org.http4s" %% "http4s-blaze-server" % http4sVersion
    val blazeClient = "org.http4s" %% "http4s-blaze-client" % http4sVersion
    val circe       = "org.http4s" %% "http4s-circe" % http4sVersion
    /**
     * rho-swagger carries a separate literal version and is not tied to http4sVersion.
     */
    val rhoSwagger  = "org.http4s" %% "rho-swagger"  % "0.20.0"
  }

  object Jackson {
    /**
     * All four Jackson artifacts share this private version. Only the Scala module is cross-built
     * with `%%`; the other three are plain Java artifacts with no suffix.
     */
    private val jacksonVersion = "2.10.5"

    val core           = "com.fasterxml.jackson.core" % "jackson-core" % jacksonVersion
    val databind       = "com.fasterxml.jackson.core" % "jackson-databind" % jacksonVersion
    val scalaModule    = "com.fasterxml.jackson.module" %% "jackson-module-scala" % jacksonVersion
    val dataformatYaml = "com.fasterxml.jackson.dataformat" % "jackson-dataformat-yaml" % jacksonVersion
  }

  object Jaxb {
    val jaxbApi = "javax.xml.bind" % "jaxb-api" % "2.3.1"
  }

  object Lightbend {
    val logging3 = "com.typesafe.scala-logging" %% "scala-logging" % "3.9.3"
    val logging2 = "com.typesafe.scala-logging" %% "scala-logging-slf4j" % "2.1.2"
  }

  object Log4j {
    /**
     * Both Log4j entries use a single `%`, so their artifact names get no Scala version suffix.
     */
    val core            = "log4j" % "log4j" % "1.2.17"
    val logstashEncoder = "net.logstash.log4j" % "jsonevent-layout" % "1.7"
  }

  object Refined {
    private val refinedVersion = "0.9.25"
    val core                   = "eu.timepit" %% "refined"           % refinedVersion
    val cats                   = "eu.timepit" %% "refined-cats"      % refinedVersion
    val scalaCheck             = "eu.timepit" %% "refined-scalacheck" % refinedVersion
  }

  object Scalaz {
    object Deriving {
      /**
       * The deriving macro and its plugin share derivingVersion, keeping the two in lockstep.
       */
      val derivingVersion = "3.0.0-M3"

      val core   = "org.scalaz" %% "deriving-macro" % derivingVersion
      val plugin = "org.scalaz" %% "deriving-plugin" % derivingVersion
    }
  }

  object Spark {
    /**
     * Every Spark module here, including the Kinesis streaming connector, reads this one private
     * version. Because `%%` is used, the artifact that resolves depends on the Scala version the
     * build compiles with.
     */
    private val sparkVersion = "3.0.1"
    val core         = "org.apache.spark" %% "spark-core" % sparkVersion
    val sql          = "org.apache.spark" %% "spark-sql" % sparkVersion
    val streaming    = "org.apache.spark" %% "spark-streaming" % sparkVersion
    val streamingKinesisAsl =
      "org.apache.spark" %% "spark-streaming-kinesis-asl" % sparkVersion
  }

  object Scanamo {

    val scanamo =
      "org.scanamo" %% "scanamo" % "1.0.0-M15"

  }

  object Sttp {
    /**
     * All five sttp client modules read this private version, so the core and its backends stay on
     * the same release.
     */
    private val sttpVersion = "2.2.9"

    val core   = "com.softwaremill.sttp.client" %% "core"                           % sttpVersion
    val circe  = "com.softwaremill.sttp.client" %% "circe"                          % sttpVersion
    val http4s = "com.softwaremill.sttp.client" %% "http4s-backend"                 % sttpVersion
    val fs2    = "com.softwaremill.sttp.client" %% "async-http-client-backend-fs2" % sttpVersion
    val cats   = "com.softwaremill.sttp.client" %% "cats"                           % sttpVersion
  }

  object SLF4J {
    /**
     * The API and the log4j12 binding share slf4jVersion, so they resolve to matching releases.
     */
    val slf4jVersion = "1.7.30"

    val api   = "org.slf4j" % "slf4j-api" % slf4jVersion
    val log4j = "org.slf4j" % "slf4j-log4j12" % slf4jVersion
  }

  object Zio {
    /**
     * The cats interop artifact has its own release-candidate string and does not follow
     * zioVersion.
     */
    val zioVersion = "1.0.8"
    val core       = "dev.zio" %% "zio" % zioVersion
    val cats       = "dev.zio" %% "zio-interop-cats" % "2.0.0.0-RC13"
  }

}
