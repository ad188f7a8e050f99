// A memory card for the memory card stand-ins: its bytes, its passwords with their attempts left, its own registers.
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Supplier;

public class MemoryCard {

    /** Error ids the slots answer with. */
    public static final int NO_CARD = 1;
    public static final int WRONG_PASSWORD = 2;
    public static final int LOCKED = 3;
    public static final int DENIED = 4;
    public static final int BAD_ADDRESS = 5;

    public final byte[] memory;
    public final byte[][] passwords;
    public final int[] attempts;
    public final boolean[] verified;
    /** The card's registers: 4442's protection bits (bytes 0-3), 1608's access registers; FF as shipped. */
    public final byte[] registers = {-1, -1, -1, -1, -1, -1, -1, -1};

    /** A card holding memory, with its passwords (null for one it doesn't use); 3 attempts each. */
    public MemoryCard(byte[] memory, byte[]... passwords) {
        this.memory = memory;
        this.passwords = passwords;
        attempts = new int[passwords.length];
        Arrays.fill(attempts, 3);
        verified = new boolean[passwords.length];
    }

    /** Compares password i: a mismatch uses up an attempt, a match gives them all back; none left locks it. */
    int verify(int i, byte[] password, int devId) {
        if (attempts[i] == 0) {
            return error(LOCKED, devId);
        }
        verified[i] = Arrays.equals(passwords[i], password);
        attempts[i] = verified[i] ? 3 : attempts[i] - 1;
        return verified[i] ? 0 : error(WRONG_PASSWORD, devId);
    }

    /** The attempts left on password i as the card counts them, one bit each (3 left: 07). */
    byte counter(int i) {
        return (byte) ((1 << attempts[i]) - 1);
    }

    BinderRet read(int addr, int length, int devId) {
        if (addr < 0 || length < 0 || addr + length > memory.length) {
            return new BinderRet(error(BAD_ADDRESS, devId));
        }
        return new BinderRet(0, Arrays.copyOfRange(memory, addr, addr + length), null);
    }

    /** Writes the first length bytes of data at addr, once password i (-1: none needed) is verified. */
    int write(int addr, int length, byte[] data, int i, int devId) {
        if (i >= 0 && !verified[i]) {
            return error(DENIED, devId);
        }
        if (addr < 0 || length < 0 || length > data.length || addr + length > memory.length) {
            return error(BAD_ADDRESS, devId);
        }
        System.arraycopy(data, 0, memory, addr, length);
        return 0;
    }

    /** Replaces password i, once it is verified. */
    int changePassword(int i, byte[] password, int devId) {
        if (!verified[i]) {
            return error(DENIED, devId);
        }
        passwords[i] = password.clone();
        return 0;
    }

    /** A slot's reset powers the card up again: every password must be verified anew. */
    static int reset(MemoryCard card, int devId) {
        if (card == null) {
            return error(NO_CARD, devId);
        }
        Arrays.fill(card.verified, false);
        return 0;
    }

    /** The reader as the app reaches it: while its slot is empty every call of type but state and reset answers NO_CARD. */
    static <T> T slot(Class<T> type, T reader, Supplier<MemoryCard> card, int devId) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (card.get() == null && method.getDeclaringClass() == type && !method.getName().matches("state|reset")) {
                int code = error(NO_CARD, devId);
                return method.getReturnType() == int.class ? code : new BinderRet(code);
            }
            try {
                return method.invoke(reader, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    static int error(int errId, int devId) {
        return -((errId << 8) | devId);
    }
}
