/*
 * Entry point that only prints "images" to standard output.
 */
package example

object ImagesMain {
  def main(args: Array[String]): Unit = println("images")
}
