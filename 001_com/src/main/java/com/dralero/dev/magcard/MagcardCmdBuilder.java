/*
 * Fluent builder that fills one MagCardCmd through its setters and hands that same instance out
 * from build. Further setter calls on the builder still change a command that was already
 * returned.
 */
package com.dralero.dev.magcard;

public class MagcardCmdBuilder {
    private MagCardCmd cmd = new MagCardCmd();

    /**
     * The byte cast keeps only the low 8 bits of mode.
     */
    public MagcardCmdBuilder setMode(int mode) {
        cmd.setMode((byte) mode);
        return this;
    }

    public MagcardCmdBuilder setWKeyId(int wKeyId) {
        cmd.setwKeyId((byte) wKeyId);
        return this;
    }

    public MagcardCmdBuilder setRandom(byte[] rnd) {
        cmd.setRnd(rnd);
        return this;
    }

    public MagCardCmd build() {
        return cmd;
    }

    public static MagCardCmd buildDefaultCmd() {
        return new MagcardCmdBuilder().setMode(MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD).setWKeyId(0).setRandom(null).build();
    }

    public static MagCardCmd buildThreeTrackDataCmd() {
        return new MagcardCmdBuilder().setMode(MagCardCmd.MODE_NONE_ENCRYPT_ALL).setWKeyId(0).setRandom(null).build();
    }
}
