/*
 * Fluent builder that fills one MagCardCmd, with two shortcuts: the default two-and-three-track
 * request and the three-track request. build returns the same object the setters change, so setter
 * calls made after build still alter that command.
 */
package com.dralero.dev.magcard;

public class MagcardCmdBuilder {

    private MagCardCmd cmd;

    public MagcardCmdBuilder() {
        super();
        cmd = new MagCardCmd();
    }

    /**
     * The int is narrowed to a byte, which keeps only its low eight bits.
     */
    public MagcardCmdBuilder setMode(int mode) {
        cmd.setMode((byte) mode);
        return this;
    }

    public MagcardCmdBuilder setWKeyId(int wKeyId) {
        cmd.setwKeyId((byte) wKeyId);
        return this;
    }

    public MagcardCmdBuilder setRandom(byte[] random) {
        cmd.setRnd(random);
        return this;
    }

    public MagCardCmd build() {
        return cmd;
    }

    public static MagCardCmd buildDefaultCmd() {
        return new MagcardCmdBuilder().setMode(MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD)
                .setWKeyId(0).setRandom(null).build();
    }

    public static MagCardCmd buildThreeTrackDataCmd() {
        return new MagcardCmdBuilder().setMode(MagCardCmd.MODE_NONE_ENCRYPT_ALL)
                .setWKeyId(0).setRandom(null).build();
    }
}
