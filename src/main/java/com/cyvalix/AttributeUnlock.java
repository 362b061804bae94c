/*
 * Raises the upper bound of a fixed list of vanilla attributes to 1e7 by writing a private field
 * through reflection. unlock walks the list, liftMax handles one attribute, and the number of
 * successes goes to the log. Each failure is caught per attribute, so one bad entry leaves the
 * others unaffected.
 */
package com.cyvalix;

import java.lang.reflect.Field;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * 属性上限解锁：通过反射把若干原版 Attribute 的 maxValue 放大到 1e7。
 *
 * <p>反射失败只记录警告，不中断加载。
 */
public final class AttributeUnlock {

    /** RangedAttribute 实例字段 maxValue 的 SRG 名。 */
    private static final String MAX_VALUE_SRG = "f_22308_";

    /** 统一上限。 */
    private static final double CAP = 1.0E7;

    /** 需要放大上限的原版属性。 */
    private static final Attribute[] TARGETS = {
            Attributes.f_22276_, Attributes.f_22284_, Attributes.f_22285_,
            Attributes.f_22281_, Attributes.f_22283_, Attributes.f_22279_,
            Attributes.f_22286_, Attributes.f_22278_, Attributes.f_22282_
    };

    public static void unlock() {
        int ok = 0;
        // Each target is tried on its own, and ok counts only the writes that returned true. With
        // the nine targets listed, a logged 9 means every write succeeded.
        for (Attribute attr : TARGETS) {
            if (liftMax(attr)) {
                ok++;
            }
        }
        Cyvalix.LOGGER.info("[Cyvalix] v0.9.7 属性上限解锁完成：{} 项 attribute maxValue 已放大至 1e7"
                + "（原 MAX_HEALTH=1024 等上限不再顶死生命/属性显示与加成）", ok);
    }

    /** 用 ObfuscationReflectionHelper 取 RangedAttribute.maxValue 字段并写入新值。成功返回 true。 */
    private static boolean liftMax(Attribute attr) {
        try {
            // ObfuscationReflectionHelper 按 SRG 字段名查找，运行时映射到 RangedAttribute 上的 maxValue
            Field f = ObfuscationReflectionHelper.findField(RangedAttribute.class, MAX_VALUE_SRG);
            // The field is not public, so without setAccessible the setDouble call would throw
            // IllegalAccessException, which the catch below turns into a warning.
            f.setAccessible(true);
            // Writes onto the attribute instance passed in. If that object is not a
            // RangedAttribute, setDouble throws IllegalArgumentException, which is caught below,
            // and unlock moves on to the next target.
            f.setDouble(attr, CAP);
            return true;
        } catch (Exception e) {
            // 反射失败只记录警告，该属性保持原上限
            Cyvalix.LOGGER.warn("[Cyvalix] 属性上限解锁失败（{}）：{}", attr.m_22087_(), e.toString());
            return false;
        }
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private AttributeUnlock() {}
}
