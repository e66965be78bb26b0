/*
 * Calls ImagesMain.main with no arguments; the test fails only if it throws.
 */
package example

import org.scalatest.funsuite.AnyFunSuite

class ImagesSpec extends AnyFunSuite {
  test("the main class runs") {
    ImagesMain.main(Array.empty)
  }
}
