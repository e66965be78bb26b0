/*
 * Compile-only face of fm-sbt-s3-resolver's plugin, which Maven can't fetch: the one key SDP uses.
 * It is kept out of the SDP jar; builds that use SDP add the real fm-sbt-s3-resolver.
 */
package fm.sbt

import com.amazonaws.auth.AWSCredentialsProvider
import sbt._

object S3ResolverPlugin extends AutoPlugin {
  object autoImport {
    val s3CredentialsProvider =
      SettingKey[String => AWSCredentialsProvider]("s3CredentialsProvider", "AWS credentials for a bucket")
  }
}
