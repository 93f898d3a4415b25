/*
 * Turns a masked, optionally compressed tile buffer into a VectorTile, and offers small header
 * probes over the same format. The factory zza XOR-unmasks the payload and parses the zzk proto,
 * either through the pooled decompressor or in place. It then derives a version and a prefix, and
 * hands the proto and a zzbj info object to unpackProto, which fills a zzbp builder with drawables
 * and features. The factory next rebuilds the proto's layer list, adding a per-tile context
 * extension and reprojected paint origins, and stores that list on the tile's info. parseHeader
 * unmasks, parses and masks again, so the caller's buffer ends as it started.
 */
package com.google.android.libraries.maps.vectortile;

import com.google.android.apps.gmm.renderer.zzcp;
import com.google.android.libraries.maps.hj.zzcb;
import com.google.android.libraries.maps.jv.zzby;
import com.google.android.libraries.maps.jv.zzca;
import com.google.android.libraries.maps.kn.zzel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Fields are final except zzq, zzk_2 and zzp. zzq and zzk_2 are read and replaced through
 * synchronized accessor pairs that lock the tile instance.
 */
public final class VectorTile implements zzbh {
    public final String[] zzb_3;
    public final String[] zzc;
    public final zzbj zza_4;
    public final int zzd;
    public final List<zzp> zze_2;
    public final zzca zzf_2;
    public final com.google.android.libraries.maps.hj.zzby<com.google.android.libraries.maps.jv.zzbe> zzg_2;
    public final zzo[] zzh_2;
    public final boolean zzn;
    public final byte[] zzl_2;
    public final byte[] zzm_2;
    public final int zzo_2;
    /**
     * The constructor always overwrites this with its isComplete argument, so the initializer
     * never decides the value.
     */
    public boolean zzp = true;
    public final zzbg zzj_2;
    public final com.google.android.apps.gmm.map.api.model.zzam zzi_2;
    /**
     * Private, so it is reached only through the synchronized zzc and zza(key).
     */
    private com.google.android.libraries.maps.dg.zzf.zzb zzq;
    public com.google.android.apps.gmm.map.api.model.zzaj zzk_2;
    /**
     * Fallback projection for the layer rebuild in the factory, used when unpackProto gives no
     * tile or a tile without info. It is built from zeros for its three int arguments, with
     * delta-varint encoding and quarter-pixel resolution.
     */
    private static final com.google.android.apps.gmm.map.api.model.zzj zzr = new com.google.android.apps.gmm.map.api.model.zzah(
            new com.google.android.apps.gmm.map.api.model.zzan(0, 0, 0,
                    com.google.android.libraries.maps.jv.zzbw.ENCODING_DELTA_VARINT, zzby.RESOLUTION_4TH_PIXEL));
    /**
     * Built once in the static block. The layer rebuild attaches it as the zzao.zza_4 extension to
     * each layer of a PERSONALIZED_SMARTMAPS tile.
     */
    private static final com.google.android.libraries.maps.ba.zzao.zze zzs;

    static {
        com.google.android.libraries.maps.ba.zzao.zze.zza builder =
                (com.google.android.libraries.maps.ba.zzao.zze.zza) com.google.android.libraries.maps.ba.zzao.zze.zzl.zzg();
        // zzi() is called before the direct write into builder.zzb_3; each direct message write in
        // this file follows that order. zzm() then produces the finished message.
        builder.zzi();
        com.google.android.libraries.maps.ba.zzao.zze request = (com.google.android.libraries.maps.ba.zzao.zze) builder.zzb_3;
        // Presence bit 4096 is set together with zzf. The scalar writes below pair a flag bit with
        // each value in the same way.
        request.zza |= 4096;
        request.zzf = true;
        zzs = (com.google.android.libraries.maps.ba.zzao.zze) builder.zzm();
    }

    /**
     * Stores its arguments as given, except namedShapes, which first passes through zzad.zza.
     * prefixLength becomes zzo_2, which zzd() returns, and compressed becomes zzn.
     */
    protected VectorTile(
            zzbj info,
            com.google.android.libraries.maps.dg.zzf.zzb key,
            com.google.android.apps.gmm.map.api.model.zzam mapType,
            zzbg tileId,
            String[] names,
            String[] labels,
            int extent,
            List<zzp> layers,
            zzca styleInfo,
            com.google.android.libraries.maps.hj.zzby<com.google.android.libraries.maps.jv.zzbe> features,
            zzo[] namedShapes,
            boolean isComplete,
            byte[] tileBytes,
            byte[] prefixBytes,
            boolean compressed,
            int prefixLength,
            com.google.android.apps.gmm.map.api.model.zzaj renderState) {
        this.zza_4 = info;
        this.zzq = key;
        this.zzi_2 = mapType;
        this.zzj_2 = tileId;
        this.zzb_3 = names;
        this.zzc = labels;
        this.zzd = extent;
        this.zze_2 = layers;
        this.zzf_2 = styleInfo;
        this.zzg_2 = features;
        this.zzh_2 = com.google.android.libraries.maps.hi.zzad.zza(namedShapes);
        this.zzp = isComplete;
        this.zzl_2 = tileBytes;
        this.zzm_2 = prefixBytes;
        this.zzo_2 = prefixLength;
        this.zzn = compressed;
        this.zzk_2 = renderState;
    }

    /**
     * Lays out the 8-byte prefix that the factory skips when hasPrefix is true, and that zza(type,
     * bytes) skips before parsing. zzag.zza receives tileVersion for offset 0 and -1 for offset 4.
     */
    public static byte[] zza(int tileVersion) {
        byte[] buffer = new byte[8];
        zzag.zza(tileVersion, buffer, 0);
        zzag.zza(-1, buffer, 4);
        return buffer;
    }

    /**
     * Returns null in three cases: unmasking, decompression or parsing throws one of the three
     * caught exceptions; a type that needs a prefix finds none; or unpackProto returns null. If
     * only the layer rebuild throws, the tile from unpackProto is still returned, and its info's
     * zzl keeps the empty default zzad.zzc. The pool is released and the timer stopped before the
     * single return.
     */
    public static VectorTile zza(
            com.google.android.libraries.maps.dg.zzf.zzb key,
            com.google.android.apps.gmm.map.api.model.zzam type,
            zzbg tileId,
            byte[] bytes,
            zzr resolver,
            boolean compressed,
            boolean hasPrefix,
            byte[] existingPrefix,
            com.google.android.libraries.maps.fp.zza eventBuilder,
            com.google.android.apps.gmm.map.api.model.zzaj renderState) {
        byte[] parseBytes;
        if (!compressed) {
            // Uncompressed data must not start with the marker bytes.
            boolean headerMatches = true;
            int headerIndex = 0;
            while (true) {
                // Stops at the first differing byte; zzad.zza receives false only when every byte
                // of zzt.zza matches. An input shorter than zzt.zza with no earlier mismatch
                // throws ArrayIndexOutOfBoundsException here, which is outside the parse try
                // blocks.
                if (headerIndex >= com.google.android.apps.gmm.map.api.model.zzt.zza.length) {
                    break;
                }
                if (bytes[headerIndex] != com.google.android.apps.gmm.map.api.model.zzt.zza[headerIndex]) {
                    headerMatches = false;
                    break;
                }
                headerIndex++;
            }
            com.google.android.libraries.maps.hi.zzad.zza(!headerMatches);
            // This branch parses in the caller's own array, so the unmasking below leaves that
            // array unmasked after the call. The compressed branch clones first and leaves the
            // input bytes as they were.
            parseBytes = bytes;
        } else {
            parseBytes = (byte[]) bytes.clone();
        }
        // Event zzaw is recorded before any parsing. The timer started on the next line is stopped
        // only at the end of the method.
        eventBuilder.zza(com.google.android.libraries.maps.fq.zzi.zzaw);
        com.google.android.libraries.maps.fo.zzi timer = new com.google.android.libraries.maps.fo.zzi();
        int dataOffset;
        // When existingPrefix is given, the data starts at index 0 even if hasPrefix is also set;
        // zzm.zzb reports that conflict and parsing goes on. Otherwise hasPrefix skips the 8 bytes
        // laid out by zza(int): a 100-byte array with hasPrefix parses 92 bytes starting at index
        // 8.
        if (existingPrefix != null) {
            if (hasPrefix) {
                com.google.android.libraries.maps.fb.zzm.zzb("Serialized prefix should be given as a parameter or exist in the tile data, but not both");
            }
            dataOffset = 0;
        } else {
            dataOffset = hasPrefix ? 8 : 0;
        }
        // Holds the decompressed bytes on the compressed path. The tile's info reads pool.zza()
        // again near the end, so the release must stay after that copy.
        com.google.android.libraries.maps.di.zzf pool = com.google.android.libraries.maps.di.zze.zza();
        // Stays the empty default unless every layer is rebuilt without an exception.
        com.google.android.libraries.maps.jv.zzad serializedLayers = com.google.android.libraries.maps.jv.zzad.zzc;
        VectorTile tile;
        // The labelled blocks route control. break unpack goes on to the layer rebuild even with a
        // null tile. break attempt skips the rebuild and goes to failure reporting. break parse is
        // taken after a complete rebuild and skips failure reporting.
        parse: {
            attempt: {
                com.google.android.libraries.maps.dg.zzf.zzb modifiedKey;
                com.google.android.libraries.maps.jv.zzk proto;
                unpack: {
                    try {
                        // Unmasks the bytes from dataOffset to the end, in place. The proto parser
                        // on the next line reads only this unmasked range.
                        zza(parseBytes, dataOffset, parseBytes.length - dataOffset);
                        proto = zza(parseBytes.length, dataOffset, parseBytes, compressed, pool);
                        // The version hint comes from the proto's named entries, and -1 means
                        // there were none. In that case key.zze is used if bit 8 of key.zza is
                        // set; otherwise the hint stays -1 and zzb is not set on the new key.
                        int versionHint = zza(type, proto);
                        if (versionHint == -1 && (key.zza & 8) != 0) {
                            versionHint = key.zze;
                        }
                        // A fresh builder from key's NEW_BUILDER is merged with key. It then gets
                        // the proto's zzn as zzd, and the hint as zzb when one was found.
                        // modifiedKey drives the version below and is passed to unpackProto.
                        com.google.android.libraries.maps.kn.zzat.zzb builder = (com.google.android.libraries.maps.kn.zzat.zzb) key.dynamicMethod(
                                com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                        builder.zza(key);
                        com.google.android.libraries.maps.dg.zzf.zzb.zza keyBuilder = ((com.google.android.libraries.maps.dg.zzf.zzb.zza) builder)
                                .zzd((byte) proto.zzn);
                        if (versionHint != -1) {
                            keyBuilder.zzb(versionHint);
                        }
                        modifiedKey = (com.google.android.libraries.maps.dg.zzf.zzb) keyBuilder.zzm();
                        int byteLength = parseBytes.length;
                        // The key's zzj overrides the proto's zze when it is nonzero. This version
                        // gates the prefix lookup and is stored in zzbj.
                        int tileVersion = zza(modifiedKey, proto);
                        zzab bucket;
                        zzau prefix;
                        // Types whose zzd() is true need a prefix from the resolver's bucket. When
                        // tileVersion is 0 or below, or resolver.zza(tileVersion, bucket) is
                        // false, resolver.zzb is called and zzg is recorded. That case, or a null
                        // from resolver.zzc, leaves prefix and tile null. Other types carry a null
                        // prefix and bucket into zzbj.
                        if (type.zzd()) {
                            bucket = resolver.zzd();
                            if (tileVersion > 0 && resolver.zza(tileVersion, bucket)) {
                                prefix = resolver.zzc(tileVersion, bucket);
                            } else {
                                type.name();
                                resolver.zzb(tileVersion, bucket);
                                eventBuilder.zza(com.google.android.libraries.maps.fq.zzi.zzg);
                                prefix = null;
                            }
                            if (prefix == null) {
                                tile = null;
                                break unpack;
                            }
                            // The expected prefix bytes default to zzau.zza_4, unless bit 2048 of
                            // the key supplies zzm. A mismatch with the resolved prefix only
                            // records zzbh; parsing continues.
                            byte[] taskPrefix = zzau.zza_4;
                            if ((modifiedKey.zza & 2048) != 0) {
                                taskPrefix = modifiedKey.zzm.zzd();
                            }
                            if (!Arrays.equals(taskPrefix, prefix.zzc())) {
                                com.google.android.libraries.maps.kn.zzo.zza(taskPrefix).zzb("US-ASCII");
                                com.google.android.libraries.maps.kn.zzo.zza(prefix.zzc()).zzb("US-ASCII");
                                eventBuilder.zza(com.google.android.libraries.maps.fq.zzi.zzbh);
                                type.zzy_2.getNumber();
                            }
                        } else {
                            prefix = null;
                            bucket = null;
                        }
                        // A missing zzc falls back to the default zzbu.zzd, and numbers with no
                        // matching enum map to ENCODING_UNKNOWN and RESOLUTION_UNKNOWN. So zzbj
                        // never receives a null encoding or resolution.
                        zzau prefixData = zzau.zza(proto.zzd);
                        com.google.android.libraries.maps.jv.zzbw plugin = com.google.android.libraries.maps.jv.zzbw.zza(
                                (proto.zzc == null ? com.google.android.libraries.maps.jv.zzbu.zzd : proto.zzc).zzb);
                        if (plugin == null) {
                            plugin = com.google.android.libraries.maps.jv.zzbw.ENCODING_UNKNOWN;
                        }
                        com.google.android.libraries.maps.jv.zzbw encoding = plugin;
                        zzby res = zzby.zza((proto.zzc == null ? com.google.android.libraries.maps.jv.zzbu.zzd : proto.zzc).zzc);
                        if (res == null) {
                            res = zzby.RESOLUTION_UNKNOWN;
                        }
                        zzby resolution = res;
                        // byteLength is the length of the whole array, prefix bytes included.
                        tile = unpackProto(
                                modifiedKey,
                                type,
                                tileId,
                                proto,
                                new zzbj(
                                        tileId,
                                        prefixData,
                                        prefix,
                                        bucket,
                                        tileVersion,
                                        encoding,
                                        resolution),
                                resolver,
                                renderState,
                                byteLength);
                    } catch (IndexOutOfBoundsException | DataFormatException | com.google.android.libraries.maps.kn.zzbh e) {
                        // A failure here skips the layer rebuild, which needs proto and
                        // modifiedKey, and goes straight to failure reporting.
                        tile = null;
                        break attempt;
                    }
                }
                try {
                    if (false) {
                        throw (DataFormatException) null;
                    }
                    if (false) {
                        throw (com.google.android.libraries.maps.kn.zzbh) null;
                    }
                    // Origins are reprojected with the tile's own projection when unpackProto
                    // produced a tile with info. Otherwise the zzr fallback is used, for example
                    // when the prefix was missing.
                    com.google.android.apps.gmm.map.api.model.zzj projection = zzr;
                    if (tile != null) {
                        zzbj tileInfo = tile.zza_4;
                        if (tileInfo != null) {
                            projection = tileInfo.zzd;
                        }
                    }
                    com.google.android.libraries.maps.jv.zzad.zza layersBuilder =
                            (com.google.android.libraries.maps.jv.zzad.zza) com.google.android.libraries.maps.jv.zzad.zzc.zzg();
                    // An absent zzi yields the default message's list, so a proto without layers
                    // ends with an empty rebuilt list.
                    List layerList = (proto.zzi == null ? com.google.android.libraries.maps.jv.zzad.zzc : proto.zzi).zzb;
                    // One context message per tile carries x, y, zoom, the type name and the
                    // version, with presence bits 1, 2, 4, 8 and 0x10. Each rebuilt layer gets it
                    // as extension zzac.zzc.
                    zzac.zza.zza_2 contextBuilder = (zzac.zza.zza_2) zzac.zza.zzg.zzg();
                    zzac.zza contextMessage;
                    int tileX = tileId.zzb;
                    contextBuilder.zzi();
                    contextMessage = (zzac.zza) contextBuilder.zzb_3;
                    contextMessage.zza_5 |= 1;
                    contextMessage.zzb = tileX;
                    int tileY = tileId.zzc;
                    contextBuilder.zzi();
                    contextMessage = (zzac.zza) contextBuilder.zzb_3;
                    contextMessage.zza_5 |= 2;
                    contextMessage.zzc = tileY;
                    int tileZoom = tileId.zza;
                    contextBuilder.zzi();
                    contextMessage = (zzac.zza) contextBuilder.zzb_3;
                    contextMessage.zza_5 |= 4;
                    contextMessage.zzd = tileZoom;
                    String typeName = type.name();
                    contextBuilder.zzi();
                    contextMessage = (zzac.zza) contextBuilder.zzb_3;
                    if (typeName == null) {
                        throw new NullPointerException();
                    }
                    contextMessage.zza_5 |= 8;
                    contextMessage.zze = typeName;
                    // Computed the same way as tileVersion in the unpack block, so the layers
                    // carry the version the tile was built with.
                    int layerVersion = zza(modifiedKey, proto);
                    contextBuilder.zzi();
                    contextMessage = (zzac.zza) contextBuilder.zzb_3;
                    contextMessage.zza_5 |= 0x10;
                    contextMessage.zzf = layerVersion;
                    zzac.zza layerContext = (zzac.zza) contextBuilder.zzm();
                    // Each layer is copied through its NEW_BUILDER and merged, then extended and,
                    // if flagged, reprojected. It is then built and appended in input order.
                    for (com.google.android.libraries.maps.jv.zzab layer : (List<com.google.android.libraries.maps.jv.zzab>) layerList) {
                        com.google.android.libraries.maps.kn.zzat.zzb layerCopy = (com.google.android.libraries.maps.kn.zzat.zzb) layer.dynamicMethod(
                                com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                        layerCopy.zza(layer);
                        com.google.android.libraries.maps.jv.zzab.zzb layerBuilder = (com.google.android.libraries.maps.jv.zzab.zzb)
                                ((com.google.android.libraries.maps.jv.zzab.zzb) layerCopy).zza(zzac.zzc, layerContext);
                        // Only PERSONALIZED_SMARTMAPS layers get the static zzs message.
                        if (type == com.google.android.apps.gmm.map.api.model.zzam.PERSONALIZED_SMARTMAPS) {
                            layerBuilder.zza(com.google.android.libraries.maps.ba.zzao.zza_4, zzs);
                        }
                        // Bit 4 of the layer's flags gates origin reprojection. The origin comes
                        // from the paint's zzb, or from the default zzb.zze when that is null.
                        if ((layer.zza_5 & 4) != 0) {
                            com.google.android.libraries.maps.jv.zza paint = layerBuilder.zza();
                            com.google.android.libraries.maps.kn.zzat originMessage;
                            if (paint.zzb == null) {
                                originMessage = com.google.android.libraries.maps.jv.zzb.zze;
                            } else {
                                originMessage = paint.zzb;
                            }
                            com.google.android.libraries.maps.kn.zzat.zzb originCopy = (com.google.android.libraries.maps.kn.zzat.zzb) originMessage.dynamicMethod(
                                    com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                            originCopy.zza(originMessage);
                            com.google.android.libraries.maps.jv.zzb.zza originBuilder = (com.google.android.libraries.maps.jv.zzb.zza) originCopy;
                            com.google.android.apps.gmm.map.api.model.zzw point = null;
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                point = projection.zzb(((com.google.android.libraries.maps.jv.zzb) originBuilder.zzb_3).zzb_4);
                            } catch (IOException e) {
                                // The origin is left unchanged when it cannot be decoded.
                            }
                            // A null point also leaves the paint as it was. Otherwise the point's
                            // zza and zzb become a new zzl inside a copy of the origin. That
                            // origin is written into a copy of the paint with presence bit 1, and
                            // the paint is set back on the layer.
                            if (point != null) {
                                com.google.android.libraries.maps.kn.zzat current = layerBuilder.zza();
                                com.google.android.libraries.maps.kn.zzat.zzb paintCopy = (com.google.android.libraries.maps.kn.zzat.zzb) current.dynamicMethod(
                                        com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                                paintCopy.zza(current);
                                com.google.android.libraries.maps.jv.zza.zzb paintBuilder = (com.google.android.libraries.maps.jv.zza.zzb) paintCopy;
                                com.google.android.libraries.maps.kn.zzat.zzb updatedOrigin = originBuilder.zza(
                                        ((com.google.android.libraries.maps.jv.zzl.zza) com.google.android.libraries.maps.jv.zzl.zzd.zzg())
                                                .zza(point.zza).zzb(point.zzb));
                                paintBuilder.zzi();
                                com.google.android.libraries.maps.jv.zza paintMessage = (com.google.android.libraries.maps.jv.zza) paintBuilder.zzb_3;
                                paintMessage.zzb = (com.google.android.libraries.maps.jv.zzb) updatedOrigin.zzm();
                                paintMessage.zza_5 |= 1;
                                layerBuilder.zza(paintBuilder);
                            }
                        } else {
                            int flags = layer.zza_5 & 8;
                        }
                        // zza() is called on the layers message before each add to its zzb list.
                        layersBuilder.zzi();
                        com.google.android.libraries.maps.jv.zzad layersMessage = (com.google.android.libraries.maps.jv.zzad) layersBuilder.zzb_3;
                        layersMessage.zza();
                        layersMessage.zzb.add((com.google.android.libraries.maps.jv.zzab) layerBuilder.zzm());
                    }
                    // Reached only after the loop completes, so a throw from any layer leaves
                    // serializedLayers at its empty default.
                    serializedLayers = (com.google.android.libraries.maps.jv.zzad) layersBuilder.zzm();
                    break parse;
                } catch (IndexOutOfBoundsException | DataFormatException | com.google.android.libraries.maps.kn.zzbh e) {
                    // Reported as a failure below.
                }
            }
            // Reached only when parsing failed.
            String message = String.valueOf(type);
            int sb1 = String.valueOf(message).length() + 5;
            new StringBuilder(sb1).append("type=").append(message);
            int byteLength = parseBytes.length;
            new StringBuilder(23).append("data.length=").append(byteLength);
            new StringBuilder(18).append("offset=").append(dataOffset);
            new StringBuilder(22).append("serializedPrefix=").append(hasPrefix);
            String lengthText = existingPrefix != null ? String.valueOf(existingPrefix.length) : "null";
            int sb5 = lengthText.length() + 24;
            new StringBuilder(sb5).append("serializedPrefix.length=").append(lengthText);
            // zzau is recorded on both failure routes. If only the rebuild failed, the tile from
            // unpackProto is still returned below.
            eventBuilder.zza(com.google.android.libraries.maps.fq.zzi.zzau);
        }
        if (tile != null) {
            zzbj infoFinal = com.google.android.libraries.maps.hi.zzad.zza(tile.zza_4);
            // When zzcp.zza() is true, the info keeps the parsed bytes. Compressed input stores a
            // clone of the pool buffer, with offset 0 and length pool.zzb(). Uncompressed input
            // stores the unmasked array itself, with dataOffset and the full array length, e.g.
            // offset 8 and length 100 for a 100-byte array.
            if (zzcp.zza()) {
                infoFinal.zzi = compressed ? (byte[]) pool.zza().clone() : parseBytes;
                infoFinal.zzj = compressed ? 0 : dataOffset;
                infoFinal.zzk = compressed ? pool.zzb() : parseBytes.length;
            }
            // Set whether or not zzcp.zza() holds, so a returned tile's info always has a layer
            // list, possibly the empty default.
            infoFinal.zzl = serializedLayers;
        }
        // Released only after the clone above has read from it.
        com.google.android.libraries.maps.di.zze.zza(pool);
        timer.zzb();
        return tile;
    }

    /**
     * Example: key zzj 0 with proto zze 7 gives 7; key zzj 3 gives 3 whatever the proto holds.
     */
    private static int zza(com.google.android.libraries.maps.dg.zzf.zzb keyHelper, com.google.android.libraries.maps.jv.zzk proto) {
        return keyHelper.zzj != 0 ? keyHelper.zzj : proto.zze;
    }

    /**
     * Builds the tile through zzbp. Info, render state and array length go in first. Then the
     * optional proto sections, each gated by a presence bit in proto.zza, fill zzf, zzb, the
     * drawables and zzd, and the feature list is always rebuilt. Drawables keep insertion order:
     * rules, then custom specs, then line features. Returns null after calling resolver.zzd() when
     * the type needs a prefix and infoBuilder.zzc is null; the factory returns earlier in that
     * case.
     */
    private static VectorTile unpackProto(
            com.google.android.libraries.maps.dg.zzf.zzb keyHelper,
            com.google.android.apps.gmm.map.api.model.zzam mapType,
            zzbg tileId,
            com.google.android.libraries.maps.jv.zzk proto,
            zzbj infoBuilder,
            zzr resolver,
            com.google.android.apps.gmm.map.api.model.zzaj renderState,
            int arrayLength) {
        String tileIdKey = String.valueOf(tileId);
        int limit = String.valueOf(tileIdKey).length() + 23;
        StringBuilder sb = new StringBuilder(limit);
        sb.append("VectorTile.unpackProto ")
          .append(tileIdKey);
        // Holds the version from zza(keyHelper, proto). The feature loop at the end attaches it to
        // each geometry part as extension zzac.zzb.
        int extent = zza(keyHelper, proto);
        zzbp builder = new zzbp(keyHelper, mapType, tileId);
        builder.zza = infoBuilder;
        builder.zzh = renderState;
        builder.zzg = arrayLength;
        if (mapType.zzd() && infoBuilder.zzc == null) {
            resolver.zzd();
            return null;
        }
        com.google.android.libraries.maps.hi.zzad.zza(proto);

        // Bit 8192: each entry with bit 2 set becomes a zzo. Its box takes min and max from points
        // 0 and 1 of the shape that zzc(name.zzc, 2) decodes. Entries without bit 2 add only their
        // zzb string to the second list.
        if ((proto.zza & 8192) != 0) {
            List<zzo> namesList = new ArrayList<>();
            List<String> labelsList = new ArrayList<>();
            for (com.google.android.libraries.maps.jv.zzaz name : (proto.zzm == null
                    ? com.google.android.libraries.maps.jv.zzba.zzb : proto.zzm).zza) {
                if ((name.zza & 2) != 0) {
                    com.google.android.apps.gmm.map.api.model.zzab shape = infoBuilder.zzd.zzc(name.zzc, 2);
                    String shapeName = name.zzb;
                    com.google.android.apps.gmm.map.api.model.zzw min = com.google.android.apps.gmm.map.api.model.zzw.zza(shape.
                            zza(0).zzb(), shape.zza(0).zzc());
                    com.google.android.apps.gmm.map.api.model.zzw max = com.google.android.apps.gmm.map.api.model.zzw.zza(shape.
                            zza(1).zzb(), shape.zza(1).zzc());
                    com.google.android.apps.gmm.map.api.model.zzag box = new com.google.android.apps.gmm.map.api.model.zzag(min, max);
                    namesList.add(new zzo(shapeName, box));
                } else {
                    labelsList.add(name.zzb);
                }
            }
            // When bit 8192 is clear, the builder's zzf and zzb are left untouched.
            builder.zzf = namesList.toArray(new zzo[namesList.size()]);
            builder.zzb = labelsList.toArray(new String[labelsList.size()]);
        }
        List<zzp> drawables = new ArrayList<>();
        if ((proto.zza & 1024) != 0) {
            for (com.google.android.libraries.maps.jv.zzbb rule : (proto.zzj == null
                    ? com.google.android.libraries.maps.jv.zzbc.zzb : proto.zzj).zza) {
                zzak entry = null;
                // The style props combine rule.zzd when bit 4 is set and rule.zzc when bit 2 is
                // set, resolved against infoBuilder at infoBuilder.zza.zza.
                int zoom = infoBuilder.zza.zza;
                zzaj props = zzaj.zzc()
                        .zza((rule.zza & 4) != 0, rule.zzd, (rule.zza & 2) != 0, rule.zzc,
                                com.google.android.libraries.maps.jv.zzaj.zzc)
                        .zza(infoBuilder, zoom);
                // XOR with Integer.MIN_VALUE flips the sign bit, so unsigned order becomes signed
                // order. zzf 0 gives -2147483648, 1 gives -2147483647, and -1, the unsigned
                // maximum, gives 2147483647.
                int priority = rule.zzf ^ -2147483648;
                // When props.zza() is false, a script is resolved and the rule is dropped if
                // script.zzh is true. Otherwise the entry is built from props alone.
                if (!props.zza()) {
                    zzaq script = props.zza(infoBuilder, zoom);
                    if (!script.zzh) {
                        int id = rule.zze;
                        byte[] keyBytes = rule.zzb.zzd();
                        entry = new zzak(id, priority, keyBytes, script, props, zoom);
                    }
                } else {
                    int id = rule.zze;
                    byte[] keyBytes = rule.zzb.zzd();
                    entry = new zzak(id, priority, keyBytes, props, zoom);
                }
                if (entry != null) {
                    drawables.add(entry);
                }
            }
        }
        // Bit 128: each custom spec becomes exactly one drawable through zzf.zza, with infoBuilder
        // passed twice and false as the last argument.
        if ((proto.zza & 128) != 0) {
            for (com.google.android.libraries.maps.jv.zzg customSpec : (proto.zzg == null
                    ? com.google.android.libraries.maps.jv.zzh.zzc : proto.zzg).zzb) {
                drawables.add(zzf.zza(customSpec, infoBuilder.zzd, infoBuilder, infoBuilder, false));
            }
        }
        // Bit 64: each line feature can yield a label drawable, line drawables, or both, depending
        // on shouldDrawLabel and hasLabel.
        if ((proto.zza & 64) != 0) {
            for (com.google.android.libraries.maps.jv.zzal fg : (proto.zzf == null
                    ? com.google.android.libraries.maps.jv.zzam.zzc : proto.zzf).zzb) {
                boolean shouldDrawLabel = zzag.zze(fg.zzi, 1);
                // This extension read pattern repeats for the style, metadata and info extensions
                // below. An absent value falls back to the tag's default zzb. A repeated enum
                // field has each element converted through the tag. Any other singular value is
                // converted once.
                com.google.android.libraries.maps.kn.zzat.zze labelTag =
                        com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzt);
                fg.zza(labelTag);
                com.google.android.libraries.maps.kn.zzao labelFields = fg.zzr_2;
                com.google.android.libraries.maps.kn.zzan labelDescriptor = labelTag.zzd;
                Object rawField = labelFields.zza(labelDescriptor);
                if (rawField == null) {
                    rawField = labelTag.zzb;
                } else if (labelTag.zzd.zzd) {
                    if (labelTag.zzd.zzc.zzg == zzel.ENUM) {
                        List checked = new ArrayList<>();
                        for (Object raw : (List) rawField) {
                            checked.add(labelTag.zza(raw));
                        }
                        rawField = checked;
                    }
                } else {
                    rawField = labelTag.zza(rawField);
                }
                com.google.android.libraries.maps.jv.zzs label = (com.google.android.libraries.maps.jv.zzs) rawField;
                // hasLabel is false only when label.zzd is empty and zzj is false.
                boolean hasLabel = label.zzd.isEmpty() && !label.zzj ? false : true;
                // Without label content, a zzaa is added at centerX and centerY from zzag.zzc and
                // zzag.zzd. labelStyle.zza() picks the script-backed or the style-backed
                // constructor, as it does for rules.
                if (!hasLabel) {
                    com.google.android.apps.gmm.map.api.model.zzab[] dashPattern = infoBuilder.zzd.zza(fg.zzb_4, fg.zzc, fg.zzd);
                    int id = infoBuilder.zza.zza;
                    float centerX = zzag.zzc(id, fg.zzj);
                    float centerY = zzag.zzd(id, fg.zzk);
                    zzaj labelStyle = zzaj.zzc().zza(fg).zza(infoBuilder, id);
                    zzaa labelShape;
                    if (!labelStyle.zza()) {
                        zzaq script = labelStyle.zza(infoBuilder, id);
                        labelShape = new zzaa(centerX, centerY, fg.zzn, fg.zzo_2, null, dashPattern, script, fg.zzi, null);
                    } else {
                        labelShape = new zzaa(centerX, centerY, fg.zzn, fg.zzo_2, null, dashPattern, labelStyle, id, fg.zzi, null);
                    }
                    drawables.add(labelShape);
                }
                // Line drawables follow unless shouldDrawLabel is true and hasLabel is false. With
                // both false the feature yields a zzaa and lines; with hasLabel true it yields
                // lines only.
                if (!shouldDrawLabel || hasLabel) {
                    com.google.android.apps.gmm.map.api.model.zzj geometry = infoBuilder.zzd;
                    int[] pathLengths = geometry.zzb(fg.zzb_4, fg.zzc);
                    int[] areaLengths = com.google.android.libraries.maps.ic.zzb.zza(fg.zzd);
                    com.google.android.apps.gmm.map.api.model.zzab[] lineGeo = geometry.zza(fg.zzb_4, fg.zzc, fg.zzd);
                    int slot = infoBuilder.zza.zza;
                    float centerX = zzag.zzc(slot, fg.zzj);
                    float centerY = zzag.zzd(slot, fg.zzk);
                    zzav baseLine;
                    // baseLine is resolved only when bit 256 of fg.zza is set, and even then it
                    // may be null.
                    baseLine = ((fg.zza & 256) != 0)
                            ? infoBuilder.zza(fg.zzl)
                            : null;
                    boolean dashOverride;
                    // baseLine is non-null only when bit 256 is set, so dashOverride reduces to
                    // bit 512 or bit 256 of fg.zza.
                    dashOverride = ((fg.zza & 512) != 0) || ((fg.zza & 256) != 0)
                            || (baseLine != null)
                            ? true : false;
                    zzaj baseStyle = zzaj.zzc().zza(fg).zza(infoBuilder, slot);
                    com.google.android.libraries.maps.hj.zzby.zzg();
                    List segmentStyles = com.google.android.libraries.maps.hj.zzby.zzg();
                    com.google.android.libraries.maps.kn.zzat.zze styleTag =
                            com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzak.zzf);
                    fg.zza(styleTag);
                    com.google.android.libraries.maps.kn.zzao styleFields = fg.zzr_2;
                    com.google.android.libraries.maps.kn.zzan styleDescriptor = styleTag.zzd;
                    Object styleRaw = styleFields.zza(styleDescriptor);
                    if (styleRaw == null) {
                        styleRaw = styleTag.zzb;
                    } else if (styleTag.zzd.zzd) {
                        if (styleTag.zzd.zzc.zzg == zzel.ENUM) {
                            List checked = new ArrayList<>();
                            for (Object raw : (List) styleRaw) {
                                checked.add(styleTag.zza(raw));
                            }
                            styleRaw = checked;
                        }
                    } else {
                        styleRaw = styleTag.zza(styleRaw);
                    }
                    // Segment styles come from the extension list when it is non-empty, each
                    // resolved by infoBuilder.zzb. Otherwise there is one style per fg.zze entry.
                    // When both are empty, the list from zzby.zzg() stays in place.
                    List dashSegments = (List) styleRaw;
                    if (dashSegments.isEmpty()) {
                        int segCount = fg.zze.size();
                        if (segCount > 0) {
                            new ArrayList<>();
                            segmentStyles = new ArrayList<>();
                            int walker = 0;
                            while (walker < segCount) {
                                zzai builder2 = zzaj.zzc();
                                builder2.zza = fg.zze.zzb(walker);
                                segmentStyles.add(builder2
                                        .zza(infoBuilder, slot));
                                walker++;
                            }
                        }
                    } else {
                        List resolvedStyles = new ArrayList<>();
                        for (com.google.android.libraries.maps.jv.zzaj seg : (List<com.google.android.libraries.maps.jv.zzaj>) dashSegments) {
                            resolvedStyles.add(infoBuilder.zzb(seg.zzb));
                        }
                        segmentStyles = resolvedStyles;
                    }
                    com.google.android.libraries.maps.kn.zzat.zze outlineTag =
                            com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzr);
                    fg.zza(outlineTag);
                    com.google.android.libraries.maps.kn.zzao outlineFields = fg.zzr_2;
                    com.google.android.libraries.maps.kn.zzan outlineDescriptor = outlineTag.zzd;
                    // The descriptor must be non-repeated. When the zzm.zzr value is present, it
                    // is read as a zzo whose attribute bits become outlineValue.
                    if (outlineDescriptor.zzd()) {
                        throw new IllegalArgumentException("hasField() can only be called on non-repeated fields.");
                    }
                    int outlineValue;
                    if (outlineFields.zza.get(outlineDescriptor) != null) {
                        com.google.android.libraries.maps.kn.zzat.zze stepTag =
                                com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzr);
                        fg.zza(stepTag);
                        com.google.android.libraries.maps.kn.zzao stepFields = fg.zzr_2;
                        com.google.android.libraries.maps.kn.zzan stepDescriptor = stepTag.zzd;
                        Object stepRaw = stepFields.zza(stepDescriptor);
                        if (stepRaw == null) {
                            stepRaw = stepTag.zzb;
                        } else if (stepTag.zzd.zzd) {
                            if (stepTag.zzd.zzc.zzg == zzel.ENUM) {
                                List converted = new ArrayList<>();
                                for (Object raw : (List) stepRaw) {
                                    converted.add(stepTag.zza(raw));
                                }
                                stepRaw = converted;
                            }
                        } else {
                            stepRaw = stepTag.zza(stepRaw);
                        }
                        com.google.android.libraries.maps.jv.zzo metadata = (com.google.android.libraries.maps.jv.zzo) stepRaw;
                        String metadataName = metadata.zzb;
                        int metadataId = metadata.zzc;
                        int bits = metadata.zzd;
                        // The attribute bits map to 1, 2, 4, 0x10, 0x200, 0x400 and 0x800.
                        // Forward-prohibited plus tunnel gives 0x11; no attributes, or no
                        // extension, gives 0.
                        int mask = 0;
                        if (zzag.zze(
                                com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_TRAVEL_PROHIBITED_FORWARD.getNumber(),
                                bits)) {
                            mask = 1;
                        }
                        if (zzag.zze(com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_TRAVEL_PROHIBITED_REVERSE.getNumber(), bits)) {
                            mask |= 2;
                        }
                        if (zzag.zze(com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_RAMP.getNumber(), bits)) {
                            mask |= 4;
                        }
                        if (zzag.zze(
                                com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_TUNNEL.getNumber(),
                                bits)) {
                            mask |= 0x10;
                        }
                        if (zzag.zze(
                                com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_INTERSECTS_NONE.getNumber(),
                                bits)) {
                            mask |= 0x200;
                        }
                        if (zzag.zze(
                                com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_INTERSECTS_SINGLES_ONLY.getNumber(),
                                bits)) {
                            mask |= 0x400;
                        }
                        if (zzag.zze(
                                com.google.android.libraries.maps.jv.zzo.zzb.ATTRIBUTE_INTERSECTS_SAME_PRI_ONLY.getNumber(),
                                bits)) {
                            mask |= 0x800;
                        }
                        outlineValue = mask;
                    } else {
                        outlineValue = 0;
                    }
                    // The style builder gets zzb, zzc and zzd only when info.zzd is non-empty.
                    // labelInfo exists only when zzj is set, and its text is the string of
                    // zzd(start, end). Otherwise labelInfo is null.
                    com.google.android.libraries.maps.ba.zzao.zzh.zza styleBuilder =
                            (com.google.android.libraries.maps.ba.zzao.zzh.zza) com.google.android.libraries.maps.ba.zzao.zzh.zze.zzg();
                    com.google.android.libraries.maps.kn.zzat.zze descriptorTag =
                            com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzt);
                    fg.zza(descriptorTag);
                    com.google.android.libraries.maps.kn.zzao descriptorFields = fg.zzr_2;
                    com.google.android.libraries.maps.kn.zzan descriptorKey = descriptorTag.zzd;
                    if (descriptorKey.zzd()) {
                        throw new IllegalArgumentException("hasField() can only be called on non-repeated fields.");
                    }
                    com.google.android.libraries.maps.ba.zzao.zzj labelInfo;
                    if (descriptorFields.zza.get(descriptorKey) != null) {
                        com.google.android.libraries.maps.kn.zzat.zze infoTag =
                                com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzt);
                        fg.zza(infoTag);
                        com.google.android.libraries.maps.kn.zzao infoFields = fg.zzr_2;
                        com.google.android.libraries.maps.kn.zzan infoDescriptor = infoTag.zzd;
                        Object infoRaw = infoFields.zza(infoDescriptor);
                        if (infoRaw == null) {
                            infoRaw = infoTag.zzb;
                        } else if (infoTag.zzd.zzd) {
                            if (infoTag.zzd.zzc.zzg == zzel.ENUM) {
                                List mapped = new ArrayList<>();
                                for (Object raw : (List) infoRaw) {
                                    mapped.add(infoTag.zza(raw));
                                }
                                infoRaw = mapped;
                            }
                        } else {
                            infoRaw = infoTag.zza(infoRaw);
                        }
                        com.google.android.libraries.maps.jv.zzs info = (com.google.android.libraries.maps.jv.zzs) infoRaw;
                        if (!info.zzd.isEmpty()) {
                            styleBuilder.zza(info.zzb);
                            styleBuilder.zzb(info.zzc);
                            styleBuilder.zzc(info.zzd);
                        }
                        if (info.zzj) {
                            com.google.android.libraries.maps.ba.zzao.zzj.zza labelBuilder =
                                    (com.google.android.libraries.maps.ba.zzao.zzj.zza) com.google.android.libraries.maps.ba.zzao.zzj.zzc.zzg();
                            long start = info.zze;
                            long end = info.zzf;
                            String labelText = new com.google.android.apps.gmm.map.api.model.zzd(start, end).toString();
                            labelBuilder.zzi();
                            com.google.android.libraries.maps.ba.zzao.zzj labelMessage =
                                    (com.google.android.libraries.maps.ba.zzao.zzj) labelBuilder.zzb_3;
                            if (labelText == null) {
                                throw new NullPointerException();
                            }
                            labelMessage.zza |= 1;
                            labelMessage.zzb = labelText;
                            labelInfo = (com.google.android.libraries.maps.ba.zzao.zzj) labelBuilder.zzm();
                        } else {
                            labelInfo = null;
                        }
                    } else {
                        labelInfo = null;
                    }
                    com.google.android.libraries.maps.ba.zzao.zzh lineStyle =
                            (com.google.android.libraries.maps.ba.zzao.zzh) styleBuilder.zzm();
                    com.google.android.libraries.maps.kn.zzat.zze vectorField =
                            com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.jv.zzm.zzt);
                    fg.zza(vectorField);
                    com.google.android.libraries.maps.kn.zzao vectorFields = fg.zzr_2;
                    com.google.android.libraries.maps.kn.zzan vectorDescriptor = vectorField.zzd;
                    if (vectorDescriptor.zzd()) {
                        throw new IllegalArgumentException("hasField() can only be called on non-repeated fields.");
                    }
                    // True when zzm.zzt is present, whatever its content.
                    boolean hasDescriptor = vectorFields.zza.get(vectorDescriptor) != null;
                    int priority = fg.zzo_2 ^ -2147483648;
                    int segCount = segmentStyles.size();
                    // Override features yield one drawable over all the geometry. Otherwise, one
                    // drawable per part is made only when the style count equals the part count
                    // and is non-zero. For example, 3 styles and 3 parts give 3 drawables, while 2
                    // styles and 3 parts give none.
                    if (dashOverride || (segCount == lineGeo.length && lineGeo.length != 0)) {
                        if (dashOverride) {
                            segCount = 1;
                        }
                        if (!dashOverride) {
                            int last = segCount - 1;
                            for (int seg = 0; seg < segCount; seg++) {
                                int featureId = fg.zzn;
                                com.google.android.apps.gmm.map.api.model.zzab[] dashedPoints = {lineGeo[seg]};
                                zzav dashedLine = zzav.zzf;
                                zzaj dashStyle = (zzaj) segmentStyles.get(seg);
                                com.google.android.libraries.maps.jv.zzal.zzb capper;
                                // The first part takes its start cap from fg.zzf and the last part
                                // its end cap from fg.zzg, each defaulting to CAP_ROUNDED_OUT for
                                // unknown numbers. Inner ends get CAP_NONE, so a single part gets
                                // both real caps. Joins default to BEVEL.
                                if (seg == 0) {
                                    capper = com.google.android.libraries.maps.jv.zzal.zzb.zza(fg.zzf);
                                    if (capper == null) {
                                        capper = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                                    }
                                } else {
                                    capper = com.google.android.libraries.maps.jv.zzal.zzb.CAP_NONE;
                                }
                                int cap = capper.getNumber();
                                com.google.android.libraries.maps.jv.zzal.zzb side;
                                if (seg == last) {
                                    side = com.google.android.libraries.maps.jv.zzal.zzb.zza(fg.zzg);
                                    if (side == null) {
                                        side = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                                    }
                                } else {
                                    side = com.google.android.libraries.maps.jv.zzal.zzb.CAP_NONE;
                                }
                                int opposite = side.getNumber();
                                com.google.android.libraries.maps.jv.zzt required = com.google.android.libraries.maps.jv.zzt.zza(fg.zzh);
                                if (required == null) {
                                    required = com.google.android.libraries.maps.jv.zzt.BEVEL;
                                }
                                int join = required.getNumber();
                                zzam part = new zzam(
                                        centerX,
                                        centerY,
                                        featureId,
                                        priority,
                                        dashedPoints,
                                        dashedLine,
                                        dashStyle,
                                        outlineValue,
                                        cap,
                                        opposite,
                                        join,
                                        lineStyle,
                                        labelInfo,
                                        hasDescriptor,
                                        slot);
                                drawables.add(part);
                            }
                        } else if (baseLine != null) {
                            int featureId = fg.zzn;
                            com.google.android.libraries.maps.jv.zzal.zzb capper = com.google.android.libraries.maps.jv.zzal.zzb.zza(
                                    fg.zzf);
                            if (capper == null) {
                                capper = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                            }
                            int cap = capper.getNumber();
                            com.google.android.libraries.maps.jv.zzal.
                                    zzb side = com.google.android.libraries.maps.jv.zzal.zzb.zza(fg.zzg);
                            if (side == null) {
                                side = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                            }
                            int opposite = side.getNumber();
                            com.google.android.libraries.maps.jv.zzt required = com.google.android.libraries.maps.jv.zzt.zza(fg.zzh);
                            if (required == null) {
                                required = com.google.android.libraries.maps.jv.zzt.BEVEL;
                            }
                            int join = required.getNumber();
                            zzam solid = new zzam(
                                    centerX,
                                    centerY,
                                    featureId,
                                    priority,
                                    lineGeo,
                                    pathLengths,
                                    areaLengths,
                                    baseLine,
                                    outlineValue,
                                    cap,
                                    opposite,
                                    join,
                                    lineStyle,
                                    labelInfo,
                                    hasDescriptor,
                                    slot);
                            solid.zza.zzb();
                            drawables.add(solid);
                        } else {
                            int featureId = fg.zzn;
                            zzav noLine = zzav.zzf;
                            com.google.android.libraries.maps.jv.zzal.zzb capper = com.google.android.libraries.maps.jv.zzal.zzb.zza(fg.zzf);
                            if (capper == null) {
                                capper = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                            }
                            int cap = capper.getNumber();
                            com.google.android.libraries.maps.jv.zzal.
                                    zzb side = com.google.android.libraries.maps.jv.zzal.zzb.zza(fg.zzg);
                            if (side == null) {
                                side = com.google.android.libraries.maps.jv.zzal.zzb.CAP_ROUNDED_OUT;
                            }
                            int opposite = side.getNumber();
                            com.google.android.libraries.maps.jv.zzt required = com.google.android.libraries.maps.jv.zzt.zza(fg.zzh);
                            if (required == null) {
                                required = com.google.android.libraries.maps.jv.zzt.BEVEL;
                            }
                            int join = required.getNumber();
                            zzam solid = new zzam(
                                    centerX,
                                    centerY,
                                    featureId,
                                    priority,
                                    lineGeo,
                                    pathLengths,
                                    areaLengths,
                                    noLine,
                                    baseStyle,
                                    outlineValue,
                                    cap,
                                    opposite,
                                    join,
                                    lineStyle,
                                    labelInfo,
                                    hasDescriptor,
                                    slot);
                            drawables.add(solid);
                        }
                    }
                }
            }
        }

        // Bit 256: the style info is merged into a fresh zzca. Without that bit, builder.zzd is
        // left unset.
        if ((proto.zza & 256) != 0) {
            builder.zzd = (zzca) ((zzca.zza) ((zzca.zza) zzca.zzc.zzg())
                    .zza(proto.zzh == null ? zzca.zzc : proto.zzh)).zzm();
        }
        // Assigned even when no section added a drawable.
        builder.zzc = drawables;

        // Every feature is carried over. Only those with a non-empty parts list are rebuilt with
        // each part tagged; the others are added as parsed.
        zzcb featureBuilder = com.google.android.libraries.maps.hj.zzby.zzi();
        for (com.google.android.libraries.maps.jv.zzbe feature : (proto.zzl == null
                ? com.google.android.libraries.maps.jv.zzbg.zzb : proto.zzl).zza) {
            com.google.android.libraries.maps.jv.zzw shape = feature.zzc == null
                    ? com.google.android.libraries.maps.jv.zzw.zze : feature.zzc;
            if ((shape.zzc == null ? com.google.android.libraries.maps.jv.zzx.zzb : shape.zzc).zza.size() > 0) {
                // Tags every geometry part with the tile version.
                com.google.android.libraries.maps.jv.zzw shapeAgain = feature.zzc == null
                        ? com.google.android.libraries.maps.jv.zzw.zze : feature.zzc;
                com.google.android.libraries.maps.kn.zzat partsMessage = shapeAgain.zzc == null
                        ? com.google.android.libraries.maps.jv.zzx.zzb : shapeAgain.zzc;
                com.google.android.libraries.maps.kn.zzat.zzb partsCopy = (com.google.android.libraries.maps.kn.zzat.zzb) partsMessage.dynamicMethod(
                        com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                partsCopy.zza(partsMessage);
                com.google.android.libraries.maps.jv.zzx.zza partsBuilder = (com.google.android.libraries.maps.jv.zzx.zza) partsCopy;
                for (int index = 0; index < ((com.google.android.libraries.maps.jv.zzx) partsBuilder.zzb_3).zza.size(); index++) {
                    com.google.android.libraries.maps.kn.zzat partMessage = (com.google.android.libraries.maps.jv.zzz)
                            ((com.google.android.libraries.maps.jv.zzx) partsBuilder.zzb_3).zza.get(index);
                    com.google.android.libraries.maps.kn.zzat.zzb partCopy = (com.google.android.libraries.maps.kn.zzat.zzb) partMessage.dynamicMethod(
                            com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                    partCopy.zza(partMessage);
                    com.google.android.libraries.maps.kn.zzat.zzb taggedPart = (com.google.android.libraries.maps.jv.zzz.zza)
                            ((com.google.android.libraries.maps.jv.zzz.zza) partCopy).zza(zzac.zzb, Integer.valueOf(extent));
                    partsBuilder.zzi();
                    com.google.android.libraries.maps.jv.zzx parts = (com.google.android.libraries.maps.jv.zzx) partsBuilder.zzb_3;
                    // Before the indexed set, the parts list is replaced by zzat.zza(parts.zza)
                    // when parts.zza.zza() is false.
                    if (!parts.zza.zza()) {
                        parts.zza = com.google.android.libraries.maps.kn.zzat.zza(parts.zza);
                    }
                    parts.zza.set(index, (com.google.android.libraries.maps.jv.zzz) taggedPart.zzm());
                }
                com.google.android.libraries.maps.kn.zzat.zzb featureCopy = (com.google.android.libraries.maps.kn.zzat.zzb) feature.dynamicMethod(
                        com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                featureCopy.zza(feature);
                com.google.android.libraries.maps.jv.zzbe.zza featureEntryBuilder = (com.google.android.libraries.maps.jv.zzbe.zza) featureCopy;
                com.google.android.libraries.maps.kn.zzat shapeMessage;
                if (feature.zzc == null) {
                    shapeMessage = com.google.android.libraries.maps.jv.zzw.zze;
                } else {
                    shapeMessage = feature.zzc;
                }
                com.google.android.libraries.maps.kn.zzat.zzb shapeCopy = (com.google.android.libraries.maps.kn.zzat.zzb) shapeMessage.dynamicMethod(
                        com.google.android.libraries.maps.kn.zzat.zzg.NEW_BUILDER, null, null);
                shapeCopy.zza(shapeMessage);
                com.google.android.libraries.maps.jv.zzw.zza shapeBuilder = (com.google.android.libraries.maps.jv.zzw.zza) shapeCopy;
                shapeBuilder.zzi();
                com.google.android.libraries.maps.jv.zzw shapeValue = (com.google.android.libraries.maps.jv.zzw) shapeBuilder.zzb_3;
                // The tagged parts go into a copy of the shape with bit 2, and that shape into a
                // copy of the feature with bit 2, before the feature is added.
                shapeValue.zzc = (com.google.android.libraries.maps.jv.zzx) partsBuilder.zzm();
                shapeValue.zza |= 2;
                featureEntryBuilder.zzi();
                com.google.android.libraries.maps.jv.zzbe featureValue = (com.google.android.libraries.maps.jv.zzbe) featureEntryBuilder.zzb_3;
                featureValue.zzc = (com.google.android.libraries.maps.jv.zzw) shapeBuilder.zzm();
                featureValue.zza |= 2;
                featureBuilder.zza((com.google.android.libraries.maps.jv.zzbe) featureEntryBuilder.zzm());
                continue;
            }
            featureBuilder.zza(feature);
        }
        // builder.zza() yields the tile from everything set above.
        builder.zze = featureBuilder.zza();
        return builder.zza();
    }

    @Override
    public final zzbg zza() {
        return this.zzj_2;
    }

    /**
     * Each call wraps the layer list in a new zzbr, after passing it through zzad.zza.
     */
    public final zzbo zzf() {
        return new zzbr(com.google.android.libraries.maps.hi.zzad.zza(this.zze_2));
    }

    public final com.google.android.libraries.maps.hj.zzby<com.google.android.libraries.maps.jv.zzbe> zzg() {
        return com.google.android.libraries.maps.hi.zzad.zza(this.zzg_2);
    }

    @Override
    public final com.google.android.apps.gmm.map.api.model.zzam zzb() {
        return this.zzi_2;
    }

    /**
     * Locks the tile instance, as zza(key) does, so a key set on one thread is visible to readers
     * here.
     */
    @Override
    public final synchronized com.google.android.libraries.maps.dg.zzf.zzb zzc() {
        return zzq;
    }

    @Override
    public final synchronized void zza(com.google.android.libraries.maps.dg.zzf.zzb key) {
        this.zzq = key;
    }

    /**
     * Shares the instance lock with zza(renderState), giving the same visibility as the key
     * accessors.
     */
    @Override
    public final synchronized com.google.android.apps.gmm.map.api.model.zzaj zze() {
        return zzk_2;
    }

    @Override
    public final synchronized void zza(com.google.android.apps.gmm.map.api.model.zzaj renderState) {
        this.zzk_2 = renderState;
    }

    /**
     * Returns the prefixLength given at construction.
     */
    @Override
    public final int zzd() {
        return this.zzo_2;
    }

    // Tile payloads are masked with a single-byte XOR.
    private static void zza(byte[] buffer, int offset, int length) {
        // XOR with the same constant twice restores each byte; for example, 0 becomes 95 and then
        // 0 again. This lets parseHeader mask the buffer again after reading it.
        for (int i = offset; i < offset + length; i++) {
            buffer[i] = (byte) (buffer[i] ^ 95);
        }
    }

    /**
     * Skips the 8-byte prefix and always treats the data as compressed. Returns the version chosen
     * for the type and the proto's zzn cast to a byte. A parse error surfaces as an undeclared
     * IOException from parseHeader.
     */
    public static zzbt zza(com.google.android.apps.gmm.map.api.model.zzam type, byte[] bytes) {
        com.google.android.libraries.maps.jv.zzk proto = parseHeader(bytes, 8, bytes.length);

        byte mask = (byte) proto.zzn;
        int version = zza(type, proto);
        return new zzbt(version, mask);
    }

    /**
     * Parses from index 0 with no prefix skipped, and returns zzn without the byte cast used in
     * zza(type, bytes).
     */
    public static int zza(byte[] bytes) {
        return parseHeader(bytes, 0, bytes.length).zzn;
    }

    /**
     * length is the array length, and dataLength is the span after offset. The finally block
     * releases the pool and applies the mask again, so the buffer leaves in its input state
     * whether parsing succeeds or throws.
     */
    private static com.google.android.libraries.maps.jv.zzk parseHeader(byte[] buffer, int offset, int length) {
        try {
            int dataLength = length - offset;
            zza(buffer, offset, dataLength);
            com.google.android.libraries.maps.di.zzf pool = com.google.android.libraries.maps.di.zze.zza();
            try {
                return zza(length, offset, buffer, true, pool);
            } catch (IndexOutOfBoundsException | DataFormatException | com.google.android.libraries.maps.kn.zzbh e) {
                String message = String.valueOf(e);
                int capacity = String.valueOf(message).length() + 55;
                String text = new StringBuilder(capacity)
                        .append("parseHeader: Error in decompressing or parsing proto - ")
                        .append(message).toString();
                // Parse and decompression failures are rewrapped, with the original exception as
                // the cause.
                throw new IOException(text, e);
            } finally {
                com.google.android.libraries.maps.di.zze.zza(pool);
                zza(buffer, offset, dataLength);
            }
        } catch (IOException e) {
            // Rethrows the IOException unchanged without a throws clause, so callers can receive a
            // checked IOException they do not declare.
            throw sneakyThrow(e);
        }
    }

    private static com.google.android.libraries.maps.jv.zzk zza(int length, int offset, byte[] buffer, boolean compressed,
            com.google.android.libraries.maps.di.zzf pool) throws DataFormatException, com.google.android.libraries.maps.kn.zzbh {
        int dataLength = length - offset;
        com.google.android.libraries.maps.jv.zzk proto;
        // The compressed branch inflates into the pool and parses pool.zza() up to pool.zzb(),
        // leaving buffer as given. The other branch parses the span in place. Both parse with a
        // registry from zzh().
        if (compressed) {
            com.google.android.libraries.maps.di.zzi.zza(buffer, offset, dataLength, pool);
            proto = (com.google.android.libraries.maps.jv.zzk) ((com.google.android.libraries.maps.kn.zzcp) com.google.android.libraries.maps.jv.zzk.zzp.dynamicMethod(
                    com.google.android.libraries.maps.kn.zzat.zzg.GET_PARSER, null, null))
                    .zzb(pool.zza(), 0, pool.zzb(), zzh());
        } else {
            proto = (com.google.android.libraries.maps.jv.zzk) ((com.google.android.libraries.maps.kn.zzcp) com.google.android.libraries.maps.jv.zzk.zzp.dynamicMethod(
                    com.google.android.libraries.maps.kn.zzat.zzg.GET_PARSER, null, null))
                    .zzb(buffer, offset, dataLength, zzh());
        }

        return proto;
    }

    private static int zza(com.google.android.apps.gmm.map.api.model.zzam type, com.google.android.libraries.maps.jv.zzk proto) {
        // PERSONALIZED_SMARTMAPS matches entries whose zzb is "psm"; other types match "m". With
        // no match the first entry's zzc is used, and an empty list gives -1. With entries ("x",
        // 3) and ("m", 5), a plain type gets 5 and PERSONALIZED_SMARTMAPS gets 3.
        String prefix = com.google.android.apps.gmm.map.api.model.zzam.PERSONALIZED_SMARTMAPS.equals(type) ? "psm" : "m";
        for (com.google.android.libraries.maps.jv.zzah entry : proto.zzo) {
            if (prefix.equals(entry.zzb)) {
                return entry.zzc;
            }
        }
        if (proto.zzo.size() > 0) {
            return proto.zzo.get(0).zzc;
        }
        return -1;
    }

    public static boolean zza(zzbh tile) {
        // Plain instanceof check, so a null tile gives false.
        return tile instanceof zzn;
    }

    private static com.google.android.libraries.maps.kn.zzai zzh() {
        // Each call builds a new registry and passes it to zzm.zza before both parse branches use
        // it.
        com.google.android.libraries.maps.kn.zzai registry = com.google.android.libraries.maps.kn.zzai.zza();
        com.google.android.libraries.maps.jv.zzm.zza(registry);
        return registry;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e); the method
        // never returns.
        throw (T) thrown;
    }
}
