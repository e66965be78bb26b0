// SDPProject applies to every project here; each project shows one way of enabling SDP's parts.
import com.jalvivik.sdp.ExternalDependencies

lazy val app = (project in file("."))
  .settings(libraryDependencies ++= Seq(ExternalDependencies.Cats.core, ExternalDependencies.Shapeless))
