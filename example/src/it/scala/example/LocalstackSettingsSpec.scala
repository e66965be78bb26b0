package example

import org.scalatest.funsuite.AnyFunSuite

class LocalstackSettingsSpec extends AnyFunSuite {
  test("the localstack settings reach the forked tests") {
    assert(sys.env.get("AWS_CBOR_DISABLE").contains("true"))
    assert(sys.env.get("CBOR_ENABLED").contains("false"))
    assert(
      sys.props.get("com.amazonaws.sdk.disableCertChecking").contains("true")
    )
    // lets a run check what happens around a failing test
    assert(sys.env.get("EXAMPLE_FAIL").isEmpty)
  }
}
