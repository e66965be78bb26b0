package example

import cats.Functor
import cats.instances.either._
import shapeless.::
import shapeless.HNil

object Main {

  // kind-projector syntax
  val functor: Functor[Either[String, *]] = Functor[Either[String, *]]

  // better-monadic-for: Either has no withFilter, so this destructuring needs the plugin
  val sum: Either[String, Int] =
    for {
      (a, b) <- Right((1, 2)): Either[String, (Int, Int)]
    } yield a + b

  val pair: Int :: String :: HNil = 1 :: "one" :: HNil

  def main(args: Array[String]): Unit = println(functor.map(sum)(_ * pair.head))
}
