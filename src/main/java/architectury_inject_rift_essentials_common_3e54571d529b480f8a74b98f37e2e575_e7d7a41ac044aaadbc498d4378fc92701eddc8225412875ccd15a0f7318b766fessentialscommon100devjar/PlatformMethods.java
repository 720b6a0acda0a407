/*
 * Reports the current platform target as the fixed string "neoforge", with no runtime detection.
 */
package architectury_inject_rift_essentials_common_3e54571d529b480f8a74b98f37e2e575_e7d7a41ac044aaadbc498d4378fc92701eddc8225412875ccd15a0f7318b766fessentialscommon100devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
