/*
 * Tests the version predicates and the scalac option selection in SDPProjectKeys, and
 * BloopSettings.loadIfExists, which looks up a member by its fully qualified name. Only a 2.12
 * version counts as 2.12. Any other string, even 3.3.1 or nonsense, counts as 2.13 and gets the
 * 2.13 flags.
 */
package com.jalvivik.sdp

import java.io.File

import com.jalvivik.sdp.SDPProjectKeys._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sbt.ModuleID

class SDPProjectKeysTest {

  @Test def only2_12IsScala2_12AndTheRestGetThe2_13Options(): Unit = {
    val dir = new File("semanticdb")
    assertTrue(`isScala2.12`("2.12.17"))
    assertEquals(CompilerFlags.`_2.12.x`(dir), getScalacOptionsByVersion("2.12.17", dir))
    Seq("2.13.8", "3.3.1", "nonsense").foreach { version =>
      assertFalse(`isScala2.12`(version), version)
      assertTrue(`isScala2.13`(version), version)
      assertEquals(CompilerFlags.`_2.13.x`(dir), getScalacOptionsByVersion(version, dir))
    }
    assertNotEquals(CompilerFlags.`_2.12.x`(dir), CompilerFlags.`_2.13.x`(dir))
  }

  @Test def loadIfExistsReadsAFieldCallsAMethodOrGivesTheDefault(): Unit = {
    val dir = new File("semanticdb")
    val guava = "com.jalvivik.sdp.ExternalDependencies.Guava"
    // With sys.error as the default, the test throws if the default is evaluated, so a found field
    // must not touch it.
    assertEquals(ExternalDependencies.Guava, BloopSettings.loadIfExists[ModuleID](guava, None, sys.error("evaluated")))
    assertEquals(
      CompilerFlags.`_2.12.x`(dir),
      BloopSettings.loadIfExists[Seq[String]](
        "com.jalvivik.sdp.SDPProjectKeys.getScalacOptionsByVersion",
        Some(Seq("2.12.17", dir)),
        Nil
      )
    )
    // An unknown object and an unknown member both give the default.
    assertEquals(Nil, BloopSettings.loadIfExists[Seq[String]]("no.such.Module.member", None, Nil))
    assertEquals(Nil, BloopSettings.loadIfExists[Seq[String]]("com.jalvivik.sdp.CompilerFlags.none", None, Nil))
    // Bloop is not on this classpath.
    assertEquals(Nil, BloopSettings.default)
  }
}
