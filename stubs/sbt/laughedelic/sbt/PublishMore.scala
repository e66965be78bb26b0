/*
 * Stand-in for the sbt-publish-more plugin, which no registry here serves: only the members SDP
 * calls. It ships in the SDP jar.
 */
package laughedelic.sbt

import sbt.Keys._
import sbt._
import sbt.internal.librarymanagement.IvyActions
import sbt.plugins.IvyPlugin

object PublishMore extends AutoPlugin {

  override def requires: Plugins = IvyPlugin

  override def trigger: PluginTrigger = allRequirements

  object autoImport {
    // A task, as SDP reads publishTo (a task in sbt 1.10) in it.
    val publishResolvers = taskKey[Seq[Resolver]]("The resolvers that publishAll publishes to.")
    val publishAll = taskKey[Unit]("Publishes the module to each of publishResolvers, in order.")
  }
  import autoImport._

  override def projectSettings: Seq[Setting[_]] =
    Seq(
      publishResolvers := Nil,
      otherResolvers ++= publishResolvers.value,
      publishAll := {
        val log = streams.value.log
        val module = ivyModule.value
        val config = publishConfiguration.value
        publishResolvers.value.foreach { resolver =>
          log.info(s"Publishing to ${resolver.name}")
          IvyActions.publish(module, config.withResolverName(resolver.name), log)
        }
      }
    )
}
