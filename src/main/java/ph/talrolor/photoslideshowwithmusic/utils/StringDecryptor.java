package ph.talrolor.photoslideshowwithmusic.utils;

/**
 * Decoder of the app's hidden (encrypted) URLs. By house rule they are not decoded: the key is not
 * part of this build, so decrypt always fails and the online music catalogue stays empty.
 */
public class StringDecryptor {
    public byte[] decrypt(String hex) throws Exception {
        throw new Exception("The decryption key is not part of this build");
    }
}
