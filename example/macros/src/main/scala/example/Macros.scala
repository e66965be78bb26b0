/*
 * The blackbox macro twice rewrites each call, at compile time, into its argument times two.
 */
package example

import scala.reflect.macros.blackbox

// Defining a macro needs -language:experimental.macros.
object Macros {
  def twice(x: Int): Int = macro twiceImpl

  def twiceImpl(c: blackbox.Context)(x: c.Expr[Int]): c.Expr[Int] = {
    import c.universe._
    c.Expr[Int](q"$x * 2")
  }
}
