/*
 * Checks that the destructuring for comprehension in Main.sum gives Right(3).
 */
package example

import org.scalatest.funsuite.AnyFunSuite

class MainSpec extends AnyFunSuite {
  test("the for comprehension sums the pair") {
    assert(Main.sum == Right(3))
  }
}
