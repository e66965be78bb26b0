addSbtPlugin("com.jalvivik.sdp" % "sdp-sbt-plugin" % "0.1.0")
addSbtPlugin("com.frugalmechanic" % "fm-sbt-s3-resolver" % "0.19.0")
addSbtPlugin("ch.epfl.scala" % "sbt-bloop" % "2.0.8")
