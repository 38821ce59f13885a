package stub.lnbits;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Bech32 and BOLT11 for the LNbits stand-in: writes invoices signed with the stand-in's node key
 * (secp256k1, compact signature plus recovery id over sha256(hrp || data)), and reads any BOLT11
 * invoice back, recovering the payee from the signature when it carries no n field.
 */
final class Bolt11 {
    private static final X9ECParameters P = CustomNamedCurves.getByName("secp256k1");
    static final ECDomainParameters CURVE = new ECDomainParameters(P.getCurve(), P.getG(), P.getN(), P.getH());
    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final HexFormat HEX = HexFormat.of();

    /** An invoice's fields; amountMsat is null for an amountless invoice. */
    static final class Invoice {
        Long amountMsat;
        long timestamp;
        long expiry = 3600;
        String paymentHash, paymentSecret, description, descriptionHash, payee;
        final List<List<Map<String, Object>>> routeHints = new ArrayList<>();
    }

    private Bolt11() {}

    static byte[] sha256(byte[] data) {
        try { return MessageDigest.getInstance("SHA-256").digest(data); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) { return HEX.formatHex(b); }

    static byte[] unhex(String s) { return HEX.parseHex(s); }

    static String pubkey(BigInteger priv) { return hex(CURVE.getG().multiply(priv).getEncoded(true)); }

    // ── bech32 ──────────────────────────────────────────────────────────────

    private static int polymod(int[] values) {
        int[] gen = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int chk = 1;
        for (int v : values) {
            int top = chk >>> 25;
            chk = ((chk & 0x1ffffff) << 5) ^ v;
            for (int i = 0; i < 5; i++) if (((top >> i) & 1) != 0) chk ^= gen[i];
        }
        return chk;
    }

    private static int[] withHrp(String hrp, int[] data, int extra) {
        int n = hrp.length();
        int[] out = new int[2 * n + 1 + data.length + extra];
        for (int i = 0; i < n; i++) {
            out[i] = hrp.charAt(i) >> 5;
            out[n + 1 + i] = hrp.charAt(i) & 31;
        }
        System.arraycopy(data, 0, out, 2 * n + 1, data.length);
        return out;
    }

    static String bech32Encode(String hrp, int[] data) {
        int mod = polymod(withHrp(hrp, data, 6)) ^ 1;
        StringBuilder sb = new StringBuilder(hrp).append('1');
        for (int d : data) sb.append(CHARSET.charAt(d));
        for (int i = 0; i < 6; i++) sb.append(CHARSET.charAt((mod >> (5 * (5 - i))) & 31));
        return sb.toString();
    }

    /** Returns the hrp in [0] and the 5-bit words without checksum in [1]. */
    static Object[] bech32Decode(String s) {
        // The whole string is lowercased first, so mixed-case input is accepted, which BIP-173
        // rejects; the BIP-173 length limit of 90 characters is not applied either.
        s = s.trim().toLowerCase();
        int pos = s.lastIndexOf('1');
        if (pos < 1 || pos + 7 > s.length()) throw new IllegalArgumentException("not bech32");
        String hrp = s.substring(0, pos);
        int[] data = new int[s.length() - pos - 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = CHARSET.indexOf(s.charAt(pos + 1 + i));
            if (data[i] < 0) throw new IllegalArgumentException("bad bech32 character");
        }
        if (polymod(withHrp(hrp, data, 0)) != 1) throw new IllegalArgumentException("bad bech32 checksum");
        return new Object[]{hrp, Arrays.copyOf(data, data.length - 6)};
    }

    /** Regroups bits, e.g. bytes (8) to words (5); pad keeps a last partial group. */
    static int[] regroup(int[] in, int from, int to, boolean pad) {
        int acc = 0, bits = 0, max = (1 << to) - 1, maxAcc = (1 << (from + to - 1)) - 1;
        List<Integer> out = new ArrayList<>();
        for (int v : in) {
            acc = ((acc << from) | v) & maxAcc;
            bits += from;
            while (bits >= to) { bits -= to; out.add((acc >> bits) & max); }
        }
        if (pad && bits > 0) out.add((acc << (to - bits)) & max);
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    static int[] words(byte[] bytes) {
        int[] in = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) in[i] = bytes[i] & 0xff;
        return regroup(in, 8, 5, true);
    }

    static byte[] bytes(int[] words, boolean pad) {
        int[] b = regroup(words, 5, 8, pad);
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) out[i] = (byte) b[i];
        return out;
    }

    /** The LNURL form (bech32, hrp "lnurl") of a URL. */
    static String lnurl(String url) { return bech32Encode("lnurl", words(url.getBytes(StandardCharsets.UTF_8))); }

    static String decodeLnurl(String lnurl) { return new String(bytes((int[]) bech32Decode(lnurl)[1], false), StandardCharsets.UTF_8); }

    // ── BOLT11 ──────────────────────────────────────────────────────────────

    private static String amount(long msat) {
        if (msat % 100_000_000_000L == 0) return String.valueOf(msat / 100_000_000_000L);
        if (msat % 100_000_000L == 0) return msat / 100_000_000L + "m";
        if (msat % 100_000L == 0) return msat / 100_000L + "u";
        if (msat % 100L == 0) return msat / 100L + "n";
        return msat * 10 + "p";
    }

    private static Long parseAmount(String a) {
        if (a.isEmpty()) return null;
        char m = a.charAt(a.length() - 1);
        if (Character.isDigit(m)) return Long.parseLong(a) * 100_000_000_000L;
        long n = Long.parseLong(a.substring(0, a.length() - 1));
        switch (m) {
            case 'm': return n * 100_000_000L;
            case 'u': return n * 100_000L;
            case 'n': return n * 100L;
            case 'p': if (n % 10 != 0) throw new IllegalArgumentException("sub-msat amount"); return n / 10;
            default: throw new IllegalArgumentException("bad multiplier");
        }
    }

    private static void uint(List<Integer> out, long v, int width) {
        for (int i = width - 1; i >= 0; i--) out.add((int) (v >>> (5 * i)) & 31);
    }

    private static void field(List<Integer> out, int type, int[] w) {
        out.add(type);
        uint(out, w.length, 2);
        for (int x : w) out.add(x);
    }

    private static byte[] message(String hrp, int[] data) {
        byte[] h = hrp.getBytes(StandardCharsets.UTF_8), d = bytes(data, true);
        byte[] all = Arrays.copyOf(h, h.length + d.length);
        System.arraycopy(d, 0, all, h.length, d.length);
        return sha256(all);
    }

    /** Writes and signs an invoice on mainnet ("lnbc"): p, s, d or h, x, n and the feature bits. */
    static String encode(Invoice inv, BigInteger nodeKey) {
        // The prefix is always the mainnet lnbc, never lntb or lnbcrt as on other networks, and no
        // c, f or r field is ever written.
        List<Integer> d = new ArrayList<>();
        uint(d, inv.timestamp, 7);
        field(d, 1, words(unhex(inv.paymentHash)));
        field(d, 16, words(unhex(inv.paymentSecret)));
        if (inv.descriptionHash != null) field(d, 23, words(unhex(inv.descriptionHash)));
        else field(d, 13, words(inv.description.getBytes(StandardCharsets.UTF_8)));
        int width = 1;
        while (inv.expiry >>> (5 * width) != 0) width++;
        List<Integer> x = new ArrayList<>();
        uint(x, inv.expiry, width);
        field(d, 6, x.stream().mapToInt(Integer::intValue).toArray());
        field(d, 19, words(unhex(inv.payee)));
        field(d, 5, new int[]{16, 8, 0}); // features 8 (var_onion_optin) and 14 (payment_secret), required
        String hrp = "lnbc" + (inv.amountMsat == null ? "" : amount(inv.amountMsat));
        int[] data = d.stream().mapToInt(Integer::intValue).toArray();
        int[] sig = words(sign(message(hrp, data), nodeKey));
        int[] all = Arrays.copyOf(data, data.length + sig.length);
        System.arraycopy(sig, 0, all, data.length, sig.length);
        return bech32Encode(hrp, all);
    }

    /** Reads an invoice; throws IllegalArgumentException on a bad checksum, form or signature. */
    static Invoice decode(String bolt11) {
        String s = bolt11.trim().toLowerCase();
        if (s.startsWith("lightning:")) s = s.substring(10);
        Object[] hd = bech32Decode(s);
        String hrp = (String) hd[0];
        int[] data = (int[]) hd[1];
        if (!hrp.startsWith("ln") || data.length < 7 + 104) throw new IllegalArgumentException("not a BOLT11 invoice");
        // Any letters after ln are skipped as the currency without being checked, so lntb, lnbcrt
        // and unknown prefixes all decode here.
        int digits = 2;
        while (digits < hrp.length() && !Character.isDigit(hrp.charAt(digits))) digits++;
        Invoice inv = new Invoice();
        inv.amountMsat = parseAmount(hrp.substring(digits));
        int end = data.length - 104;
        for (int i = 0; i < 7; i++) inv.timestamp = inv.timestamp * 32 + data[i];
        for (int i = 7; i + 3 <= end; ) {
            int type = data[i], len = data[i + 1] * 32 + data[i + 2];
            if (i + 3 + len > end) throw new IllegalArgumentException("field overruns the data");
            int[] w = Arrays.copyOfRange(data, i + 3, i + 3 + len);
            i += 3 + len;
            // Only p, s, d, h, n, x and r are read; feature bits, c and f fallback addresses are
            // skipped like unknown fields.
            switch (type) {
                case 1: if (len == 52) inv.paymentHash = hex(bytes(w, false)); break;
                case 16: if (len == 52) inv.paymentSecret = hex(bytes(w, false)); break;
                case 13: inv.description = new String(bytes(w, false), StandardCharsets.UTF_8); break;
                case 23: if (len == 52) inv.descriptionHash = hex(bytes(w, false)); break;
                case 19: if (len == 53) inv.payee = hex(bytes(w, false)); break;
                case 6: inv.expiry = 0; for (int v : w) inv.expiry = inv.expiry * 32 + v; break;
                case 3: inv.routeHints.add(routeHint(bytes(w, false))); break;
                default: break;
            }
        }
        if (inv.paymentHash == null) throw new IllegalArgumentException("no payment hash");
        byte[] sig = bytes(Arrays.copyOfRange(data, end, data.length), false);
        ECPoint q = recover(message(hrp, Arrays.copyOf(data, end)),
                new BigInteger(1, Arrays.copyOfRange(sig, 0, 32)), new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)), sig[64]);
        if (q == null) throw new IllegalArgumentException("bad signature");
        String signer = hex(q.getEncoded(true));
        if (inv.payee != null && !inv.payee.equals(signer)) throw new IllegalArgumentException("signature is not the payee's");
        inv.payee = signer;
        return inv;
    }

    private static List<Map<String, Object>> routeHint(byte[] b) {
        List<Map<String, Object>> hops = new ArrayList<>();
        for (int o = 0; o + 51 <= b.length; o += 51) {
            long scid = new BigInteger(1, Arrays.copyOfRange(b, o + 33, o + 41)).longValue();
            Map<String, Object> hop = new LinkedHashMap<>();
            hop.put("public_key", hex(Arrays.copyOfRange(b, o, o + 33)));
            hop.put("short_channel_id", (scid >>> 40) + "x" + ((scid >>> 16) & 0xffffff) + "x" + (scid & 0xffff));
            hop.put("base_fee", new BigInteger(1, Arrays.copyOfRange(b, o + 41, o + 45)).longValue());
            hop.put("ppm_fee", new BigInteger(1, Arrays.copyOfRange(b, o + 45, o + 49)).longValue());
            hop.put("cltv_expiry_delta", new BigInteger(1, Arrays.copyOfRange(b, o + 49, o + 51)).intValue());
            hops.add(hop);
        }
        return hops;
    }

    // ── secp256k1 ───────────────────────────────────────────────────────────

    /** Compact signature r || s (low s) followed by the recovery id. */
    static byte[] sign(byte[] hash, BigInteger priv) {
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, new ECPrivateKeyParameters(priv, CURVE));
        BigInteger[] rs = signer.generateSignature(hash);
        BigInteger n = CURVE.getN(), r = rs[0], s = rs[1];
        if (s.compareTo(n.shiftRight(1)) > 0) s = n.subtract(s);
        ECPoint pub = CURVE.getG().multiply(priv).normalize();
        for (int id = 0; id < 4; id++) {
            ECPoint q = recover(hash, r, s, id);
            if (q != null && q.equals(pub)) {
                byte[] out = new byte[65];
                System.arraycopy(fixed32(r), 0, out, 0, 32);
                System.arraycopy(fixed32(s), 0, out, 32, 32);
                out[64] = (byte) id;
                return out;
            }
        }
        throw new IllegalStateException("no recovery id");
    }

    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray(), out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    /** The public key that made signature (r, s) with this recovery id, or null (SEC 1, 4.1.6). */
    static ECPoint recover(byte[] hash, BigInteger r, BigInteger s, int recId) {
        BigInteger n = CURVE.getN(), x = r.add(BigInteger.valueOf(recId / 2).multiply(n));
        if (recId < 0 || recId > 3 || x.compareTo(CURVE.getCurve().getField().getCharacteristic()) >= 0) return null;
        ECPoint big;
        try {
            byte[] enc = new byte[33];
            enc[0] = (byte) (2 + (recId & 1));
            System.arraycopy(fixed32(x), 0, enc, 1, 32);
            big = CURVE.getCurve().decodePoint(enc);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BigInteger rInv = r.modInverse(n), e = new BigInteger(1, hash);
        ECPoint q = ECAlgorithms.sumOfTwoMultiplies(CURVE.getG(), rInv.multiply(e.negate()).mod(n), big, rInv.multiply(s).mod(n));
        return q.isInfinity() ? null : q.normalize();
    }
}
