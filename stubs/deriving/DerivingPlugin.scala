/*
 * Plain stand-in for the scalaz deriving-plugin compiler plugin, which no registry here serves for
 * SDP's Scala versions: it loads and does nothing. Maven installs it in target/repo as
 * org.scalaz:deriving-plugin_<Scala version>:3.0.0-M3.
 */
package stubs

import scala.tools.nsc.Global
import scala.tools.nsc.plugins.{Plugin, PluginComponent}

class DerivingPlugin(val global: Global) extends Plugin {
  val name = "deriving"
  val description = "stand-in that does nothing"
  val components: List[PluginComponent] = Nil
}
