/*
 * Builds scalac option lists for each Scala line from a shared base: lint, warnings as errors,
 * range positions, and a semanticdb target root taken from the directory's absolute path. Each
 * line then adds its own unused, dead-code and value-discard warnings. Only the 2.12 list turns on
 * partial unification, and the 2.13 list uses the -W spellings.
 */
package com.jalvivik.sdp

import java.io.File

/** The scalac options of each Scala line, with semanticdb writing under semanticDbPath. */
object CompilerFlags {

  private def common(semanticDbPath: File): Seq[String] =
    Seq(
      "-deprecation",
      "-encoding",
      "utf-8",
      "-feature",
      "-unchecked",
      "-language:higherKinds",
      "-Xlint",
      "-Xfatal-warnings",
      // semanticdb needs range positions
      "-Yrangepos",
      s"-P:semanticdb:targetroot:${semanticDbPath.getAbsolutePath}"
    )

  def `_2.12.x`(semanticDbPath: File): Seq[String] =
    common(semanticDbPath) ++ Seq(
      "-Ywarn-unused-import",
      "-Ywarn-unused:privates,locals",
      "-Ywarn-dead-code",
      "-Ywarn-value-discard",
      "-Ypartial-unification"
    )

  def `_2.13.x`(semanticDbPath: File): Seq[String] =
    common(semanticDbPath) ++ Seq(
      "-Ywarn-unused:imports",
      "-Wunused:privates,locals",
      "-Wdead-code",
      "-Wvalue-discard"
    )
}
