/*
 * Declares the mod's tunable settings as Forge config value handles and builds them, in one static
 * initializer, into two specs: a common spec from builder b and a client spec from clientBuilder.
 * The builder calls run top to bottom. Each push opens a named section, so the define calls that
 * follow land under it until the matching pop. Each public static final handle is assigned exactly
 * once in that block, as Java requires of static finals, so a new option needs both a field and a
 * define call. Other code reads current values through each handle's get(), which works only after
 * Forge has loaded the spec that handle belongs to.
 */
package com.cyvalix.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The class holds no instance state. Every setting is a static handle shared by all callers, and
 * the nested DuplicateRule enum supplies the allowed values for FORGE_DUPLICATE_RULE.
 */
public class HexConfig {

    /**
     * Built from builder b once the storage section is popped. It covers the draw, economy,
     * linked, world, v060 and storage sections, plus the root-level configVersion key.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    // 配置版本（仅供模组识别旧格式）
    public static final ForgeConfigSpec.IntValue CONFIG_VERSION;

    // 抽取
    public static final ForgeConfigSpec.IntValue XP_COST_PER_DRAW;
    // 经验递增：每抽一次海克斯，下次抽取经验需求提高；关闭后恒定基础值
    public static final ForgeConfigSpec.BooleanValue XP_INCREMENT_ENABLED;
    /**
     * Stored under key draw.xpIncrementRate, in the range 0.0 to 1.0. By the formula in its file
     * description, a player who has drawn 5 times at the defaults needs 400 × (1 + 0.1 × 5) = 600
     * points for the next draw.
     */
    public static final ForgeConfigSpec.DoubleValue XP_INCREMENT_RATE;
    /**
     * Coins paid for each refresh of the three-card choice. The range starts at 0, so a server can
     * make refreshes free.
     */
    public static final ForgeConfigSpec.IntValue REROLL_COST;
    /**
     * The file key is hexLimit, not the field name, so a hand-edited file must use hexLimit. A
     * value of 0 is within range and, per its description, means no limit.
     */
    public static final ForgeConfigSpec.IntValue HEX_SLOT_COUNT;
    /**
     * The three rarity weights default to 40, 35 and 25, which sum to 100. Each is checked only
     * against its own 0 to 1000 range, independently of the other two.
     */
    public static final ForgeConfigSpec.IntValue WEIGHT_SILVER;
    public static final ForgeConfigSpec.IntValue WEIGHT_GOLD;
    public static final ForgeConfigSpec.IntValue WEIGHT_PRISMATIC;
    public static final ForgeConfigSpec.IntValue PITY_GOLD;      // 连续N次未出黄金+则保底，0=关闭
    /**
     * Range 0 to 200 with default 8, twice as wide as the 0 to 100 range of PITY_GOLD.
     */
    public static final ForgeConfigSpec.IntValue PITY_PRISMATIC; // 连续N次未出棱彩则保底，0=关闭
    /**
     * Range 1 to 10 with default 3. The lower bound of 1 means a level cap of 0 cannot be
     * configured.
     */
    public static final ForgeConfigSpec.IntValue MAX_HEXTECH_LEVEL; // 同名海克斯最高等级

    // 经济
    public static final ForgeConfigSpec.IntValue COIN_MIN, COIN_MAX;       // 普通怪单次掉落
    /**
     * Each bound is checked only against its own range, 0 to 1000 for the elite pair,
     * independently of the other bound. The health thresholds named in the comments appear only as
     * text in this class.
     */
    public static final ForgeConfigSpec.IntValue COIN_ELITE_MIN, COIN_ELITE_MAX; // 精英怪（生命≥40）
    /**
     * The boss bounds use the widest range, 0 to 10000, against 0 to 100 for ordinary mobs and 0
     * to 1000 for elites.
     */
    public static final ForgeConfigSpec.IntValue COIN_BOSS_MIN, COIN_BOSS_MAX;   // 首领怪（生命≥120）
    /**
     * Seconds in the range 0 to 600, default 30. It is defined inside the economy section, so its
     * file key is economy.antiFarmWindowSec.
     */
    public static final ForgeConfigSpec.IntValue ANTI_FARM_WINDOW_SEC;     // 反刷窗口秒数，0=关闭
    /**
     * Range 0.0 to 1.0. By its description, at the default 0.2 a drop that would have been 10
     * coins becomes 2.
     */
    public static final ForgeConfigSpec.DoubleValue ANTI_FARM_DECAY;       // 每次重复衰减系数

    /**
     * The four forge prices share the economy section and a 0 to 100000 coin range. Defaults are
     * 100, 200, 450 and 175 for basic, gold, prismatic and random.
     */
    public static final ForgeConfigSpec.IntValue FORGE_BASIC_PRICE;
    public static final ForgeConfigSpec.IntValue FORGE_GOLD_PRICE;
    public static final ForgeConfigSpec.IntValue FORGE_PRISMATIC_PRICE;
    public static final ForgeConfigSpec.IntValue FORGE_RANDOM_PRICE; // 随机锻造器价格
    /**
     * The file key is economy.forgeLimit. The range starts at 0, which stands for unlimited, so
     * the smallest finite cap is 1.
     */
    public static final ForgeConfigSpec.IntValue MAX_FORGES;          // 锻造总次数上限：0=无限制（默认无限制）

    // 难度提升总开关：关闭后不再给精英/BOSS 应用敌方海克斯与敌方锻造器，也不再自动累计
    public static final ForgeConfigSpec.BooleanValue ENABLE_ENEMY_DIFFICULTY;

    // 敌方海克斯/锻造器的自动获取途径与手动抽取花费
    // - ENEMY_HEX_PER_DRAWS：每抽取 N 次海克斯，自动获得 1 条敌方海克斯（0=关闭该途径）
    // - ENEMY_FORGE_PER_FORGES：每锻造 N 次，自动获得 1 条敌方锻造器（0=关闭该途径）
    public static final ForgeConfigSpec.IntValue ENEMY_HEX_PER_DRAWS;
    /**
     * Defined inside the economy section with the other enemy keys, so its path is
     * economy.enemyForgePerForges even though its translation key uses an enemy prefix.
     */
    public static final ForgeConfigSpec.IntValue ENEMY_FORGE_PER_FORGES;
    /**
     * The four manual-draw costs pair an experience cost with a coin cost for each enemy kind.
     * Defaults are 300 xp and 50 coins for an enemy hex, and 200 xp and 80 coins for an enemy
     * forge.
     */
    public static final ForgeConfigSpec.IntValue ENEMY_HEX_XP_COST;
    public static final ForgeConfigSpec.IntValue ENEMY_HEX_COIN_COST;
    public static final ForgeConfigSpec.IntValue ENEMY_FORGE_XP_COST;
    public static final ForgeConfigSpec.IntValue ENEMY_FORGE_COIN_COST;

    // 满级重复抽取的晶币补偿
    public static final ForgeConfigSpec.IntValue REFUND_SILVER;
    /**
     * Refunds default to 10, 30 and 80 coins for silver, gold and prismatic, each in the range 0
     * to 10000. A value of 0 gives no coins for that rarity.
     */
    public static final ForgeConfigSpec.IntValue REFUND_GOLD;
    public static final ForgeConfigSpec.IntValue REFUND_PRISMATIC;

    // 联动内容：总开关 + 按内容小类（海克斯/锻造器/装备）细分控制。
    //
    // TACZ 联动（永恒枪械工坊）
    public static final ForgeConfigSpec.BooleanValue ENABLE_TACZ_CONTENT;  // 总开关：关闭后整个 TACZ 联动（海克斯/锻造/装备）一律不进入抽取池
    /**
     * Like every per-category switch here it defaults to true. Its description makes
     * ENABLE_TACZ_CONTENT take precedence over it.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_TACZ_HEXTECH;  // TACZ 联动·海克斯
    /**
     * Governs which linked stat entries can be forged rather than what can be drawn. The groups
     * defined after the ENABLE_AM group have no forge switch.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_TACZ_FORGE;    // TACZ 联动·属性锻造器：控制 TACZ 联动锻造词条（枪械伤害/枪械暴击/弹药回复）是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_TACZ_EQUIP;    // TACZ 联动·装备：控制 TACZ 联动装备是否进入装备抽取池

    // 法术联动（Iron's Spells 'n Spellbooks，29 个海克斯）
    public static final ForgeConfigSpec.BooleanValue ENABLE_IRONS_CONTENT; // 总开关：关闭后 irons 联动（海克斯/锻造/装备）一律不进入抽取池
    /**
     * File key linked.enableIronsHextech. It is a plain boolean with no range, so Forge's type
     * check rejects a non-boolean file value.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_IRONS_HEXTECH; // 法术联动·海克斯（29 个：施法/魔力/法术伤害/学校流派）
    public static final ForgeConfigSpec.BooleanValue ENABLE_IRONS_FORGE;   // 法术联动·属性锻造器：控制法术词条（法术强度/魔力上限/魔力回复/冷却缩减/施法速度）是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_IRONS_EQUIP;   // 法术联动·装备：控制联动装备（卢登/影焰/巫妖之祸及 LOL 法强装法术效果）是否进入装备抽取池

    // 冰与火联动（Ice and Fire，20 个海克斯）
    public static final ForgeConfigSpec.BooleanValue ENABLE_IAF_CONTENT;   // 总开关：关闭后 iaf 联动（海克斯/锻造/装备）一律不进入抽取池
    /**
     * The per-category switches all default to true, so a freshly written file enables every
     * category of every linked group.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_IAF_HEXTECH;   // 冰与火·海克斯（20 个：屠龙/海德拉/亡灵/各族增伤）
    public static final ForgeConfigSpec.BooleanValue ENABLE_IAF_FORGE;     // 冰与火·锻造器：控制对龙增伤锻造词条是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_IAF_EQUIP;     // 冰与火·装备：控制联动装备（饮魔刀/龙鳞甲）是否进入装备抽取池

    // Alex's Caves 联动（20 个海克斯）
    public static final ForgeConfigSpec.BooleanValue ENABLE_AC_CONTENT;    // 总开关：关闭后 ac 联动（海克斯/锻造/装备）一律不进入抽取池
    public static final ForgeConfigSpec.BooleanValue ENABLE_AC_HEXTECH;    // AC·海克斯（20 个：辐射/毒性/深渊/史前/糖果/暗域）
    public static final ForgeConfigSpec.BooleanValue ENABLE_AC_FORGE;      // AC·锻造器：控制辐射防护/深渊呼吸锻造词条是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_AC_EQUIP;      // AC·装备：控制联动装备（辐射防护服/深渊潜航器）是否进入装备抽取池

    // 暮色森林联动（Twilight Forest，18 个海克斯）
    public static final ForgeConfigSpec.BooleanValue ENABLE_TF_CONTENT;    // 总开关：关闭后 tf 联动（海克斯/锻造/装备）一律不进入抽取池
    public static final ForgeConfigSpec.BooleanValue ENABLE_TF_HEXTECH;    // TF·海克斯（18 个：弑王/逐王/暮色主宰，BOSS 进度/维度）
    public static final ForgeConfigSpec.BooleanValue ENABLE_TF_FORGE;      // TF·锻造器：控制对 BOSS 增伤锻造词条是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_TF_EQUIP;      // TF·装备：控制联动装备（月晶碎片/暮色护符）是否进入装备抽取池

    // Alex's Mobs 联动（Alex的生物，16 个海克斯）
    public static final ForgeConfigSpec.BooleanValue ENABLE_AM_CONTENT;    // 总开关：关闭后 am 联动（海克斯/锻造/装备）一律不进入抽取池
    public static final ForgeConfigSpec.BooleanValue ENABLE_AM_HEXTECH;    // AM·海克斯（16 个：走兽/毒物/天禽/水生/巨兽/首领）
    public static final ForgeConfigSpec.BooleanValue ENABLE_AM_FORGE;      // AM·锻造器：控制猎兽锻造词条是否可被锻造
    public static final ForgeConfigSpec.BooleanValue ENABLE_AM_EQUIP;      // AM·装备：控制联动装备（兽骨项坠/荒野图腾）是否进入装备抽取池

    // Cataclysm 联动（末地灾变）
    public static final ForgeConfigSpec.BooleanValue ENABLE_CATACLYSM_CONTENT;
    /**
     * This group and the seven after it define only content, hextech and equip switches. The six
     * groups above each also have a forge switch.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CATACLYSM_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CATACLYSM_EQUIP;

    // Goety 联动（巫术）
    public static final ForgeConfigSpec.BooleanValue ENABLE_GOETY_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GOETY_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GOETY_EQUIP;

    // Mowzie's Mobs 联动
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOWZIESMOBS_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOWZIESMOBS_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOWZIESMOBS_EQUIP;

    // Artifacts 联动（神器）
    public static final ForgeConfigSpec.BooleanValue ENABLE_ARTIFACTS_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ARTIFACTS_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ARTIFACTS_EQUIP;

    // Relics 联动（遗物）
    public static final ForgeConfigSpec.BooleanValue ENABLE_RELICS_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RELICS_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RELICS_EQUIP;

    // SlashBlade 联动（拔刀剑）
    public static final ForgeConfigSpec.BooleanValue ENABLE_SLASHBLADE_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SLASHBLADE_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SLASHBLADE_EQUIP;

    // FarmersDelight (link: farmer) toggles.
    public static final ForgeConfigSpec.BooleanValue ENABLE_FARMERSDELIGHT_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FARMERSDELIGHT_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FARMERSDELIGHT_EQUIP;

    // FTB Quests 联动（任务达人/任务之神/任务补给）
    public static final ForgeConfigSpec.BooleanValue ENABLE_FTBQUESTS_CONTENT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FTBQUESTS_HEXTECH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FTBQUESTS_EQUIP;

    // ProjectE（等价交换）联动：EMC 充值通道 + 3 个等价交换海克斯
    public static final ForgeConfigSpec.BooleanValue ENABLE_EMC_CONTENT;   // 总开关：关闭后 EMC 联动（海克斯/充值通道）一律不启用
    /**
     * The EMC group has only a content switch and a hextech switch. The exchange rate these
     * features use is the separate EMC_COIN_RATE.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_EMC_HEXTECH;   // EMC·海克斯（3 个：点石成金/商贾之道/财富之力）

    // 内置 DLC 总开关：每个开关控制对应 DLC 的海克斯是否启用
    public static final ForgeConfigSpec.BooleanValue DLC_NIYUAN_ENABLED;
    /**
     * The three DLC switches are defined before the linked section is popped, so their keys sit
     * under linked, for example linked.enableDlcAram, despite their dlc translation prefix.
     */
    public static final ForgeConfigSpec.BooleanValue DLC_ARAM_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DLC_CLASS_ENABLED;

    // 世界海克斯：全服共享的全局增强/诅咒体系，背包第二页签进入；抽取消耗经验、取消消耗晶币。
    public static final ForgeConfigSpec.BooleanValue WORLD_ENABLED;     // 世界海克斯总开关
    /**
     * Range 10 to 1000000 points, default 2000. The lower bound stops this configured cost from
     * going below 10, while its description mentions discounts applied on top.
     */
    public static final ForgeConfigSpec.IntValue WORLD_DRAW_XP;         // 抽取消耗经验
    /**
     * Coins charged per cancellation, 0 to 100000, default 800. A value of 0 makes cancelling
     * free.
     */
    public static final ForgeConfigSpec.IntValue WORLD_CANCEL_COIN;     // 取消一个消耗晶币
    /**
     * The file key is world.maxPerCategory. The description names four categories and applies the
     * cap to each, so the default 16 allows up to 4 × 16 = 64 active world hexes in total.
     */
    public static final ForgeConfigSpec.IntValue WORLD_MAX_PER_CATEGORY; // 每个分类最多激活数：0=无限制，默认 16

    // 锻造与叠层规则（服务端生效）
    public static final ForgeConfigSpec.DoubleValue EXTRA_ARMOR_THRESHOLD;   // 护甲阈值，超出部分享受额外减伤
    /**
     * Per its description, only armor above this threshold counts. With the defaults of 25 and 0.5
     * per point, 35 armor gives (35 − 25) × 0.5 = 5 percent extra reduction.
     */
    public static final ForgeConfigSpec.DoubleValue EXTRA_ARMOR_PER_POINT;   // 每点护甲减伤 %
    /**
     * Range 0.0 to 5.0 percent per point. At the default 0.5, the 25 percent cap is reached at 25
     * / 0.5 = 50 points over the threshold, which is 75 armor.
     */
    public static final ForgeConfigSpec.DoubleValue EXTRA_ARMOR_CAP;         // 额外减伤上限 %
    // 同词条锻造叠加规则：STACK=无上限叠加（默认），BEST_ONLY=同名词条仅保留最高档。
    public static final ForgeConfigSpec.EnumValue<DuplicateRule> FORGE_DUPLICATE_RULE;
    // 随机馈赠过滤（默认关闭=保持原版+全部模组全物品池）。
    // 开启后过滤建材装饰类原版低价值物品（泥土/圆石/原木/羊毛/陶瓦…），模组物品不判定。
    public static final ForgeConfigSpec.BooleanValue RANDOM_GIFT_FILTER_LOW;
    // 随机馈赠抽原版概率（0~1，默认 0.85）：击杀馈赠与任务馈赠共用；选中子池为空时自动回退整池。
    public static final ForgeConfigSpec.DoubleValue RANDOM_GIFT_VANILLA_CHANCE;
    // 各稀有度锻造器独立倍率，tooltip 显示的实际加成随之变化。
    public static final ForgeConfigSpec.DoubleValue FORGE_MULT_SILVER;       // 白银·默认 1.0
    /**
     * The three forge multipliers share the range 0.1 to 5.0, so the prismatic default of 4.0 sits
     * near the top. The lower bound of 0.1 keeps any rarity from being scaled to zero.
     */
    public static final ForgeConfigSpec.DoubleValue FORGE_MULT_GOLD;         // 黄金·默认 2.0
    public static final ForgeConfigSpec.DoubleValue FORGE_MULT_PRISMATIC;    // 棱彩·默认 4.0
    // 永久叠层全局获取倍率（默认 1.0）：叠角龙/世界海克斯等永久叠层海克斯击杀获取层数 × 该倍率
    public static final ForgeConfigSpec.DoubleValue PERMANENT_STACK_MULT;
    // 永久叠层生效上限：0=机制决定（无羁绊基础 200，叠层之源 2/4/6/8/10 件逐档放宽到 400/600/800/1000/无上限）；填 >0 则锁死为固定上限。
    public static final ForgeConfigSpec.IntValue PERMANENT_STACK_CAP;
    // 黄金/棱彩装备购买费用（晶币）
    public static final ForgeConfigSpec.IntValue EQUIP_GOLD_COST;
    /**
     * Gold and prismatic equipment prices default to 2500 and 4000 coins, in a range of 0 to
     * 1000000.
     */
    public static final ForgeConfigSpec.IntValue EQUIP_PRISMATIC_COST;
    // 叠角龙每级永久叠层加成（默认 0.75 = 每级 +75%）
    public static final ForgeConfigSpec.DoubleValue STACK_DRAKE_MULT;
    // 棱彩锻造器『栏位扩展』词条可叠加上限（默认 99，范围 0~9999）
    public static final ForgeConfigSpec.IntValue FORGE_SLOT_MAX;
    // 六神装加成倍率：装备海克斯按已装备件数给予的全局攻击/护甲/生命加成系数。
    public static final ForgeConfigSpec.DoubleValue EQUIP_COUNT_MULT;
    // 玩家属性显示安全钳：0=关闭（默认），填正数则把玩家自身最大生命/护甲/韧性钳到该值；仅防显示溢出，不影响减伤公式。
    public static final ForgeConfigSpec.IntValue ATTR_DISPLAY_CAP;
    // 法术联动效果全局倍率：所有法术海克斯/装备事件效果基础值 × 该倍率，默认 1.0。
    public static final ForgeConfigSpec.DoubleValue IRONS_EFFECT_MULT;
    // 法术暴击触发时的伤害倍率，默认 1.75。
    public static final ForgeConfigSpec.DoubleValue IRONS_CRIT_MULT;
    // 斩杀阈值：目标当前生命低于最大生命该比例时触发斩杀增伤，默认 0.30=30%。
    public static final ForgeConfigSpec.DoubleValue IRONS_EXECUTE_THRESHOLD;
    // 海克斯斩杀阈值：目标当前生命低于最大生命该比例时触发斩杀增伤，默认 0.15=15%。
    public static final ForgeConfigSpec.DoubleValue EXECUTE_THRESHOLD;
    // 百分比削血·最大生命部分权重：命中追加伤害 = 目标最大生命 × 键值 × MAX_WEIGHT + 目标当前生命 × 键值 × CUR_WEIGHT。
    // 默认 0.5/1.0。
    public static final ForgeConfigSpec.DoubleValue EXECUTE_PCT_MAX_WEIGHT;
    // 百分比削血·当前生命部分权重：见上。默认 1.0。
    public static final ForgeConfigSpec.DoubleValue EXECUTE_PCT_CUR_WEIGHT;
    // 处决增伤默认上限：execute 与 spell_execute 合计封顶。默认 0.2=20%。
    public static final ForgeConfigSpec.DoubleValue EXECUTE_CAP;
    // 处决增伤突破上限：持有「破限处决」后生效；默认 0 = 按内置 40%。
    public static final ForgeConfigSpec.DoubleValue EXECUTE_CAP_BREAK;
    // 迅捷吟唱每级施法速度：注入 Iron's 施法时间缩减属性，默认 0.08（每级 -8% 施法时间）。
    public static final ForgeConfigSpec.DoubleValue IRONS_CAST_HASTE;
    // 魔力储备每级魔力上限：注入 Iron's 魔力上限属性。默认 4/级。
    public static final ForgeConfigSpec.DoubleValue IRONS_MANA_MAX;
    // 法力涌泉每级魔力回复：注入 Iron's 魔力回复属性。默认 0.5/级。
    public static final ForgeConfigSpec.DoubleValue IRONS_MANA_REGEN;
    // 冰与火联动效果全局倍率，默认 1.0。
    public static final ForgeConfigSpec.DoubleValue IAF_EFFECT_MULT;
    // Alex's Caves 联动效果全局倍率，默认 1.0。
    public static final ForgeConfigSpec.DoubleValue AC_EFFECT_MULT;
    // 暮色森林联动效果全局倍率，默认 1.0。
    public static final ForgeConfigSpec.DoubleValue TF_EFFECT_MULT;
    // Alex's Mobs 联动效果全局倍率，默认 1.0。
    public static final ForgeConfigSpec.DoubleValue AM_EFFECT_MULT;
    // EMC 折算晶币汇率：多少 EMC 换 1 晶币（默认 256）；EMC 通道与等价交换海克斯共用此汇率。
    public static final ForgeConfigSpec.DoubleValue EMC_COIN_RATE;
    // FTB Quests 任务完成奖励：每 1 级 quest 海克斯的基础晶币，再叠加 bounty / coin_bonus 倍率。默认 20。
    public static final ForgeConfigSpec.IntValue QUEST_REWARD_BASE_COINS;
    // FTB Quests 任务完成奖励：每 1 级 quest 海克斯的基础经验，再叠加 xp_bonus 倍率。默认 20。
    public static final ForgeConfigSpec.IntValue QUEST_REWARD_BASE_XP;
    // 提示广播节流（服务端生效，默认开启）：同玩家同文本 500ms 内只发 1 条
    public static final ForgeConfigSpec.BooleanValue PERF_TIP_THROTTLE;
    // 概率合成多产：合成时按 bonusChance 概率额外多产 bonusCount 份（叠加不超过物品最大堆叠数）；0 概率表示关闭多产。
    public static final ForgeConfigSpec.BooleanValue CRAFT_BONUS_ENABLED;
    /**
     * Probability from 0.0 to 1.0, default 0.15. Per its description, 0 disables the extra output
     * even when CRAFT_BONUS_ENABLED is true, so either setting alone can turn it off.
     */
    public static final ForgeConfigSpec.DoubleValue CRAFT_BONUS_CHANCE;
    /**
     * Range 1 to 64, default 1. Because the lower bound is 1, the bonus is switched off through
     * the chance or the enable flag, never through a count of 0.
     */
    public static final ForgeConfigSpec.IntValue CRAFT_BONUS_COUNT;
    // 护盾上限（服务端生效，默认开启）：吸收护盾不超过最大生命；关闭后无上限，溢出转盾会持续累积。
    public static final ForgeConfigSpec.BooleanValue SHIELD_CAP;
    // 存储联动：海克斯产物进入背包/仓储的优先级（数字小的先放入，0~9）。
    public static final ForgeConfigSpec.IntValue STORAGE_ORDER_BD;
    /**
     * The four storage priorities each range from 0 to 9 and are checked independently, so equal
     * values are legal. Ties fall back to the fixed order given in the storage section's
     * description.
     */
    public static final ForgeConfigSpec.IntValue STORAGE_ORDER_SB;
    public static final ForgeConfigSpec.IntValue STORAGE_ORDER_RS;
    public static final ForgeConfigSpec.IntValue STORAGE_ORDER_BAG;

    // HUD 优化：滚动提示显示与位置（客户端生效）
    public static final ForgeConfigSpec.BooleanValue TIP_ENABLED;   // 滚动提示总开关（默认开启）
    /**
     * Although declared beside common fields, this and the other HUD fields through TAB_Y are
     * defined on clientBuilder. They therefore live in CLIENT_SPEC, under section v060hud.
     */
    public static final ForgeConfigSpec.BooleanValue TIP_ADJUST_MODE; // 提示拖动调整模式（默认关闭）
    /**
     * Pixel offsets from 0 to 4000, with defaults 8 and 34. Per its description, the drag mode
     * enabled by TIP_ADJUST_MODE writes new values into these keys.
     */
    public static final ForgeConfigSpec.IntValue TIP_X;             // 滚动提示左上角 X 偏移
    public static final ForgeConfigSpec.IntValue TIP_Y;             // 滚动提示左上角 Y 偏移
    public static final ForgeConfigSpec.BooleanValue HP_ENABLED;    // 海克斯风简易血条开关（默认关闭）
    /**
     * A value of 0 is reserved for automatic placement, so an exact custom position of 0 cannot be
     * chosen. Values from 1 to 4000 are used as given.
     */
    public static final ForgeConfigSpec.IntValue HP_X;              // 血条 X 偏移（0=自动右上角）
    public static final ForgeConfigSpec.IntValue HP_Y;              // 血条 Y 偏移（0=自动）
    /**
     * This queue cap belongs to the client spec, unlike PERF_TIP_THROTTLE, which is defined on
     * builder b and so belongs to the common spec. Range 0 to 100.
     */
    public static final ForgeConfigSpec.IntValue PERF_TIP_CAP;      // 滚动提示队列上限（默认 6，超限清出最旧。0=不限制）
    public static final ForgeConfigSpec.BooleanValue PERF_TIP_DEDUP; // 滚动提示同文本合并（默认开启：连续同文本合并 ×N）
    /**
     * Range 1 to 8, so at least one on-screen tip is always allowed. The default of 5 is one below
     * the default queue cap of 6.
     */
    public static final ForgeConfigSpec.IntValue PERF_TIP_MAX;        // 滚动提示同屏最大条数（默认 5，1~8）
    /**
     * Follows the same 0-means-automatic rule as HP_X. Per the descriptions, the automatic tab
     * hugs the container's top right, and the automatic Y position is 28 pixels above the
     * container.
     */
    public static final ForgeConfigSpec.IntValue TAB_X;             // 背包页签 X 偏移（0=自动）
    public static final ForgeConfigSpec.IntValue TAB_Y;             // 背包页签 Y 偏移（0=自动）

    /**
     * Built from the separate clientBuilder; it holds only the client-side options below, not the
     * common ones.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    /**
     * UI_SCALE ranges from 0.5 to 2.0 with default 1.0, so the interface can be at most halved or
     * doubled.
     */
    public static final ForgeConfigSpec.DoubleValue UI_SCALE;
    public static final ForgeConfigSpec.BooleanValue KEEP_WORKSHOP_OPEN;
    public static final ForgeConfigSpec.BooleanValue CONFIRM_SELECT;
    public static final ForgeConfigSpec.BooleanValue PARTICLES_ENABLED;
    // 死亡保留（客户端配置为主；服务端 gamerule 任一开启即保留），默认全关。
    public static final ForgeConfigSpec.BooleanValue KEEP_DEATH_HEXES;
    /**
     * The four keep-on-death switches sit in the client spec under keepOnDeath and all default to
     * false. Per the section description, a server gamerule can still keep items when these are
     * off.
     */
    public static final ForgeConfigSpec.BooleanValue KEEP_DEATH_FORGES;
    public static final ForgeConfigSpec.BooleanValue KEEP_DEATH_EQUIPS;
    public static final ForgeConfigSpec.BooleanValue KEEP_DEATH_COINS;

    // 同词条锻造叠加规则
    public enum DuplicateRule { STACK, BEST_ONLY }

    static {
        // Builder for COMMON_SPEC. Every define on b up to the build call adds a key to that spec,
        // and b's section stack must be back at the root by then.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // ===== 抽取 =====
        CONFIG_VERSION = b.comment("配置文件版本（仅供模组识别旧格式，请勿手动修改；当前为 1）")
                .translation("cyvalix.config.meta.version").defineInRange("configVersion", 1, 1, 1000);
        // configVersion is defined before this push, so it sits at the root of the file. This push
        // opens section draw, and every key up to the matching pop is written as draw.key.
        b.comment("海克斯抽取").translation("cyvalix.config.cat.draw").push("draw");
        // Range 10 to 1000000 points, default 400. This is the base cost that the increment under
        // XP_INCREMENT_RATE grows from.
        XP_COST_PER_DRAW = b.comment("每次海克斯抽取消耗的经验点数（≈19级为500xp；v0.9.21 由 500 下调到 400，配合递增幅度减半，让叠层套收集不再需要 270+ 级经验）")
                .translation("cyvalix.config.draw.xpCostPerDraw").defineInRange("xpCostPerDraw", 400, 10, 1000000);
        // When false, the description keeps every draw at the base cost, so XP_INCREMENT_RATE no
        // longer matters.
        XP_INCREMENT_ENABLED = b.comment("经验递增（默认开启：每抽一次海克斯，下次抽取经验需求提高；关闭后恒定基础值）")
                .translation("cyvalix.config.draw.xpIncrementEnabled").define("xpIncrementEnabled", true);
        // A rate of 0.0 is within range and, by the formula in the description, gives base × (1 +
        // 0 × n) = base, the same constant cost as turning the increment off.
        XP_INCREMENT_RATE = b.comment("经验递增幅度（下次抽取需求 = 基础 × (1 + 幅度 × 已抽次数)；默认 0.10 = 每次 +10%，v0.9.21 由 0.20 减半）")
                .translation("cyvalix.config.draw.xpIncrementRate").defineInRange("xpIncrementRate", 0.1, 0.0, 1.0);
        REROLL_COST = b.comment("三选一刷新一次消耗的晶币")
                .translation("cyvalix.config.draw.rerollCost").defineInRange("rerollCost", 20, 0, 10000);
        HEX_SLOT_COUNT = b.comment("海克斯槽位基础上限（0=无限制；默认 16；满员后通过『栏位扩展』海克斯或棱彩锻造器解锁栏位；已超上限的存量玩家不受限）")
                .translation("cyvalix.config.draw.hexLimit").defineInRange("hexLimit", 16, 0, 9999);
        WEIGHT_SILVER = b.comment("白银稀有度权重")
                .translation("cyvalix.config.draw.silverWeight").defineInRange("silverWeight", 40, 0, 1000);
        WEIGHT_GOLD = b.comment("黄金稀有度权重")
                .translation("cyvalix.config.draw.goldWeight").defineInRange("goldWeight", 35, 0, 1000);
        WEIGHT_PRISMATIC = b.comment("棱彩稀有度权重")
                .translation("cyvalix.config.draw.prismWeight").defineInRange("prismWeight", 25, 0, 1000);
        PITY_GOLD = b.comment("连续多少次未出黄金+则保底（0=关闭）")
                .translation("cyvalix.config.draw.pityGoldDraws").defineInRange("pityGoldDraws", 4, 0, 100);
        PITY_PRISMATIC = b.comment("连续多少次未出棱彩则保底（0=关闭）")
                .translation("cyvalix.config.draw.pityPrismDraws").defineInRange("pityPrismDraws", 8, 0, 200);
        MAX_HEXTECH_LEVEL = b.comment("同名海克斯最高等级")
                .translation("cyvalix.config.draw.maxHextechLevel").defineInRange("maxHextechLevel", 3, 1, 10);
        // Closes draw. Without this pop, the economy push below would nest economy inside draw.
        b.pop();

        // ===== 经济 =====
        b.comment("经济系统").translation("cyvalix.config.cat.economy").push("economy");
        COIN_MIN = b.comment("普通怪击杀掉落晶币下限")
                .translation("cyvalix.config.eco.coinMin").defineInRange("coinMin", 1, 0, 100);
        COIN_MAX = b.comment("普通怪击杀掉落晶币上限")
                .translation("cyvalix.config.eco.coinMax").defineInRange("coinMax", 3, 0, 100);
        COIN_ELITE_MIN = b.comment("精英怪(生命≥40)掉落下限")
                .translation("cyvalix.config.eco.coinEliteMin").defineInRange("coinEliteMin", 5, 0, 1000);
        COIN_ELITE_MAX = b.comment("精英怪(生命≥40)掉落上限")
                .translation("cyvalix.config.eco.coinEliteMax").defineInRange("coinEliteMax", 10, 0, 1000);
        COIN_BOSS_MIN = b.comment("首领怪(生命≥120)掉落下限")
                .translation("cyvalix.config.eco.coinBossMin").defineInRange("coinBossMin", 20, 0, 10000);
        COIN_BOSS_MAX = b.comment("首领怪(生命≥120)掉落上限")
                .translation("cyvalix.config.eco.coinBossMax").defineInRange("coinBossMax", 50, 0, 10000);
        ANTI_FARM_WINDOW_SEC = b.comment("反刷窗口：窗口内重复击杀同种怪掉落衰减（0=关闭）")
                .translation("cyvalix.config.eco.antiFarmWindowSec").defineInRange("antiFarmWindowSec", 30, 0, 600);
        ANTI_FARM_DECAY = b.comment("反刷衰减系数（0.2=掉落降至20%）")
                .translation("cyvalix.config.eco.antiFarmDecay").defineInRange("antiFarmDecay", 0.2, 0.0, 1.0);

        FORGE_BASIC_PRICE = b.comment("基础锻造器价格(晶币；v0.9.9 按 EMC 价值调价：50→100)")
                .translation("cyvalix.config.eco.forgeBasicPrice").defineInRange("forgeBasicPrice", 100, 0, 100000);
        FORGE_GOLD_PRICE = b.comment("黄金锻造器价格(晶币；v0.9.9 按 EMC 价值调价：150→200)")
                .translation("cyvalix.config.eco.forgeGoldPrice").defineInRange("forgeGoldPrice", 200, 0, 100000);
        FORGE_PRISMATIC_PRICE = b.comment("棱彩锻造器价格(晶币；v0.9.9 按 EMC 价值调价：400→450)")
                .translation("cyvalix.config.eco.forgePrismaticPrice").defineInRange("forgePrismaticPrice", 450, 0, 100000);
        FORGE_RANDOM_PRICE = b.comment("随机锻造器价格(晶币)")
                .translation("cyvalix.config.eco.forgeRandomPrice").defineInRange("forgeRandomPrice", 175, 0, 100000);
        MAX_FORGES = b.comment("锻造总次数上限（0=无限制，默认无限制）")
                .translation("cyvalix.config.eco.forgeLimit").defineInRange("forgeLimit", 0, 0, 100000);
        // The file key is enemyDifficulty, default true. It sits in economy alongside the enemy
        // per-draw and cost keys.
        ENABLE_ENEMY_DIFFICULTY = b.comment("难度提升总开关（关闭后不再给精英/BOSS 应用敌方海克斯与敌方锻造器，也不再自动累计）")
                .translation("cyvalix.config.enemy.enable").define("enemyDifficulty", true);

        // Per its description, at the default 5 an enemy hex is granted after draws 5, 10, 15 and
        // so on. A value of 0 is in range and closes this route.
        ENEMY_HEX_PER_DRAWS = b.comment("每抽取多少次海克斯，自动获得 1 条敌方海克斯（0=关闭该途径）")
                .translation("cyvalix.config.enemy.hexPerDraws").defineInRange("enemyHexPerDraws", 5, 0, 1000);
        ENEMY_FORGE_PER_FORGES = b.comment("每锻造多少次，自动获得 1 条敌方锻造器（0=关闭该途径）")
                .translation("cyvalix.config.enemy.forgePerForges").defineInRange("enemyForgePerForges", 5, 0, 1000);
        ENEMY_HEX_XP_COST = b.comment("手动抽取敌方海克斯消耗的经验点数")
                .translation("cyvalix.config.enemy.hexXpCost").defineInRange("enemyHexXpCost", 300, 0, 1000000);
        ENEMY_HEX_COIN_COST = b.comment("手动抽取敌方海克斯消耗的晶币")
                .translation("cyvalix.config.enemy.hexCoinCost").defineInRange("enemyHexCoinCost", 50, 0, 100000);
        ENEMY_FORGE_XP_COST = b.comment("手动抽取敌方锻造器消耗的经验点数")
                .translation("cyvalix.config.enemy.forgeXpCost").defineInRange("enemyForgeXpCost", 200, 0, 1000000);
        ENEMY_FORGE_COIN_COST = b.comment("手动抽取敌方锻造器消耗的晶币")
                .translation("cyvalix.config.enemy.forgeCoinCost").defineInRange("enemyForgeCoinCost", 80, 0, 100000);

        REFUND_SILVER = b.comment("满级重复抽到白银海克斯的晶币补偿")
                .translation("cyvalix.config.eco.refundSilver").defineInRange("refundSilver", 10, 0, 10000);
        REFUND_GOLD = b.comment("满级重复抽到黄金海克斯的晶币补偿")
                .translation("cyvalix.config.eco.refundGold").defineInRange("refundGold", 30, 0, 10000);
        REFUND_PRISMATIC = b.comment("满级重复抽到棱彩海克斯的晶币补偿")
                .translation("cyvalix.config.eco.refundPrismatic").defineInRange("refundPrismatic", 80, 0, 10000);
        // Closes economy, so the linked section opened next is a sibling at the root.
        b.pop();

        // ===== 联动内容开关（模组联动）=====
        // 总开关控制整个 mod（海克斯 + 锻造器 + 装备），逐类开关再细分控制对应内容类。
        b.comment("联动内容：添加了对应 mod 后本 mod 自动检测并默认开启联动内容，可在此自行关闭；总开关 + 按内容小类（海克斯/锻造器/装备）细分控制，方便按需裁剪")
                .translation("cyvalix.config.cat.linked").push("linked");
        // Content switches for all linked groups default to true. The descriptions say a value
        // only matters when the matching mod is installed, and already owned items stay displayed
        // when it is off.
        ENABLE_TACZ_CONTENT = b.comment("总开关：启用 TACZ（永恒枪械工坊）联动内容（需安装 TACZ 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableTaczContent").define("enableTaczContent", true);
        ENABLE_TACZ_HEXTECH = b.comment("TACZ 联动·海克斯：控制 TACZ 联动海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableTaczHextech").define("enableTaczHextech", true);
        ENABLE_TACZ_FORGE = b.comment("TACZ 联动·属性锻造器：控制 TACZ 联动锻造词条（枪械伤害/枪械暴击/弹药回复）是否可被锻造")
                .translation("cyvalix.config.linked.enableTaczForge").define("enableTaczForge", true);
        ENABLE_TACZ_EQUIP = b.comment("TACZ 联动·装备：控制 TACZ 联动装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableTaczEquip").define("enableTaczEquip", true);

        ENABLE_IRONS_CONTENT = b.comment("总开关：启用 Iron's Spells 'n Spellbooks（法术与魔法书）联动内容（需安装 irons_spellbooks 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableIronsContent").define("enableIronsContent", true);
        ENABLE_IRONS_HEXTECH = b.comment("法术联动·海克斯：控制 29 个法术海克斯（施法/魔力/法术伤害/学校流派）是否进入抽取池")
                .translation("cyvalix.config.linked.enableIronsHextech").define("enableIronsHextech", true);
        ENABLE_IRONS_FORGE = b.comment("法术联动·属性锻造器：控制法术词条（法术强度/魔力上限/魔力回复/冷却缩减/施法速度）是否可被锻造")
                .translation("cyvalix.config.linked.enableIronsForge").define("enableIronsForge", true);
        ENABLE_IRONS_EQUIP = b.comment("法术联动·装备：控制法术联动装备（卢登/影焰/巫妖之祸及 LOL 法强装法术效果）是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableIronsEquip").define("enableIronsEquip", true);

        ENABLE_IAF_CONTENT = b.comment("总开关：启用 冰与火之歌（Ice and Fire）联动内容（需安装 iceandfire 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableIafContent").define("enableIafContent", true);
        ENABLE_IAF_HEXTECH = b.comment("冰与火·海克斯：控制 20 个龙族/BOSS 战斗海克斯（屠龙/海德拉/亡灵/各族增伤）是否进入抽取池")
                .translation("cyvalix.config.linked.enableIafHextech").define("enableIafHextech", true);
        ENABLE_IAF_FORGE = b.comment("冰与火·锻造器：控制对龙增伤锻造词条是否可被锻造")
                .translation("cyvalix.config.linked.enableIafForge").define("enableIafForge", true);
        ENABLE_IAF_EQUIP = b.comment("冰与火·装备：控制联动装备（饮魔刀/龙鳞甲）是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableIafEquip").define("enableIafEquip", true);

        ENABLE_AC_CONTENT = b.comment("总开关：启用 Alex's Caves 联动内容（需安装 alexscaves 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池）")
                .translation("cyvalix.config.linked.enableAcContent").define("enableAcContent", true);
        ENABLE_AC_HEXTECH = b.comment("Alex's Caves·海克斯：控制 20 个洞穴克制流海克斯（辐射/毒性/深渊/史前/糖果/暗域）是否进入抽取池")
                .translation("cyvalix.config.linked.enableAcHextech").define("enableAcHextech", true);
        ENABLE_AC_FORGE = b.comment("Alex's Caves·锻造器：控制辐射防护/深渊呼吸锻造词条是否可被锻造")
                .translation("cyvalix.config.linked.enableAcForge").define("enableAcForge", true);
        ENABLE_AC_EQUIP = b.comment("Alex's Caves·装备：控制联动装备（辐射防护服/深渊潜航器）是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableAcEquip").define("enableAcEquip", true);

        ENABLE_TF_CONTENT = b.comment("总开关：启用 暮色森林（Twilight Forest）联动内容（需安装 twilightforest 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池）")
                .translation("cyvalix.config.linked.enableTfContent").define("enableTfContent", true);
        ENABLE_TF_HEXTECH = b.comment("暮色森林·海克斯：控制 18 个 BOSS 进度/维度海克斯（弑王/逐王/暮色主宰）是否进入抽取池")
                .translation("cyvalix.config.linked.enableTfHextech").define("enableTfHextech", true);
        ENABLE_TF_FORGE = b.comment("暮色森林·锻造器：控制对 BOSS 增伤锻造词条是否可被锻造")
                .translation("cyvalix.config.linked.enableTfForge").define("enableTfForge", true);
        ENABLE_TF_EQUIP = b.comment("暮色森林·装备：控制联动装备（月晶碎片/暮色护符）是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableTfEquip").define("enableTfEquip", true);

        ENABLE_AM_CONTENT = b.comment("总开关：启用 Alex's Mobs（Alex 的生物）联动内容（需安装 alexsmobs 才生效；关闭后联动海克斯/锻造词条/装备全部不进入抽取池，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableAmContent").define("enableAmContent", true);
        ENABLE_AM_HEXTECH = b.comment("Alex's Mobs·海克斯：控制 16 个野兽克制/猎兽流海克斯（走兽/毒物/天禽/水生/巨兽/首领）是否进入抽取池")
                .translation("cyvalix.config.linked.enableAmHextech").define("enableAmHextech", true);
        ENABLE_AM_FORGE = b.comment("Alex's Mobs·锻造器：控制猎兽锻造词条是否可被锻造")
                .translation("cyvalix.config.linked.enableAmForge").define("enableAmForge", true);
        ENABLE_AM_EQUIP = b.comment("Alex's Mobs·装备：控制联动装备（兽骨项坠/荒野图腾）是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableAmEquip").define("enableAmEquip", true);

        ENABLE_CATACLYSM_CONTENT = b.comment("总开关：启用 Cataclysm（末地灾变）联动内容（需安装 cataclysm 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableCataclysmContent").define("enableCataclysmContent", true);
        ENABLE_CATACLYSM_HEXTECH = b.comment("Cataclysm·海克斯：控制末地灾变克制/掠夺海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableCataclysmHextech").define("enableCataclysmHextech", true);
        ENABLE_CATACLYSM_EQUIP = b.comment("Cataclysm·装备：控制末地灾变主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableCataclysmEquip").define("enableCataclysmEquip", true);

        ENABLE_GOETY_CONTENT = b.comment("总开关：启用 Goety（巫术）联动内容（需安装 goety 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableGoetyContent").define("enableGoetyContent", true);
        ENABLE_GOETY_HEXTECH = b.comment("Goety·海克斯：控制巫术系克制/灵魂海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableGoetyHextech").define("enableGoetyHextech", true);
        ENABLE_GOETY_EQUIP = b.comment("Goety·装备：控制巫术主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableGoetyEquip").define("enableGoetyEquip", true);

        ENABLE_MOWZIESMOBS_CONTENT = b.comment("总开关：启用 Mowzie's Mobs 联动内容（需安装 mowziesmobs 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableMowziesmobsContent").define("enableMowziesmobsContent", true);
        ENABLE_MOWZIESMOBS_HEXTECH = b.comment("Mowzie's Mobs·海克斯：控制猎兽/冰霜克制海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableMowziesmobsHextech").define("enableMowziesmobsHextech", true);
        ENABLE_MOWZIESMOBS_EQUIP = b.comment("Mowzie's Mobs·装备：控制猎兽主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableMowziesmobsEquip").define("enableMowziesmobsEquip", true);

        ENABLE_ARTIFACTS_CONTENT = b.comment("总开关：启用 Artifacts（神器）联动内容（需安装 artifacts 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableArtifactsContent").define("enableArtifactsContent", true);
        ENABLE_ARTIFACTS_HEXTECH = b.comment("Artifacts·海克斯：控制神器狂暴/汲血/伪箱海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableArtifactsHextech").define("enableArtifactsHextech", true);
        ENABLE_ARTIFACTS_EQUIP = b.comment("Artifacts·装备：控制神器主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableArtifactsEquip").define("enableArtifactsEquip", true);

        ENABLE_RELICS_CONTENT = b.comment("总开关：启用 Relics（遗物）联动内容（需安装 relics 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableRelicsContent").define("enableRelicsContent", true);
        ENABLE_RELICS_HEXTECH = b.comment("Relics·海克斯：控制遗物共鸣/守护/猎人海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableRelicsHextech").define("enableRelicsHextech", true);
        ENABLE_RELICS_EQUIP = b.comment("Relics·装备：控制遗物主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableRelicsEquip").define("enableRelicsEquip", true);

        ENABLE_SLASHBLADE_CONTENT = b.comment("总开关：启用 SlashBlade（拔刀剑）联动内容（需安装 slashblade 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableSlashbladeContent").define("enableSlashbladeContent", true);
        ENABLE_SLASHBLADE_HEXTECH = b.comment("SlashBlade·海克斯：控制拔刀术/居合/刀魂海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableSlashbladeHextech").define("enableSlashbladeHextech", true);
        ENABLE_SLASHBLADE_EQUIP = b.comment("SlashBlade·装备：控制拔刀主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableSlashbladeEquip").define("enableSlashbladeEquip", true);

        ENABLE_FARMERSDELIGHT_CONTENT = b.comment("总开关：启用农夫乐事（FarmersDelight）联动内容（需安装 farmersdelight 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableFarmersdelightContent").define("enableFarmersdelightContent", true);
        ENABLE_FARMERSDELIGHT_HEXTECH = b.comment("农夫乐事·海克斯：控制丰收掠夺/盛宴/农家小灶海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableFarmersdelightHextech").define("enableFarmersdelightHextech", true);
        ENABLE_FARMERSDELIGHT_EQUIP = b.comment("农夫乐事·装备：控制农夫主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableFarmersdelightEquip").define("enableFarmersdelightEquip", true);

        ENABLE_FTBQUESTS_CONTENT = b.comment("总开关：启用 FTB Quests（任务）联动内容（需安装 ftbquests 才生效，已拥有项保留显示）")
                .translation("cyvalix.config.linked.enableFtbquestsContent").define("enableFtbquestsContent", true);
        ENABLE_FTBQUESTS_HEXTECH = b.comment("FTB Quests·海克斯：控制任务达人/任务之神/任务补给海克斯是否进入抽取池")
                .translation("cyvalix.config.linked.enableFtbquestsHextech").define("enableFtbquestsHextech", true);
        ENABLE_FTBQUESTS_EQUIP = b.comment("FTB Quests·装备：控制任务主题装备是否进入装备抽取池")
                .translation("cyvalix.config.linked.enableFtbquestsEquip").define("enableFtbquestsEquip", true);

        // Per its description, turning this off also hides the EMC recharge channel besides
        // excluding the three hexes. It therefore reaches further than ENABLE_EMC_HEXTECH.
        ENABLE_EMC_CONTENT = b.comment("总开关：启用 ProjectE 等价交换联动（需安装 projecte 才生效；EMC 充值通道 + 3 个等价交换海克斯；未安装时充值页不显示 EMC 通道、海克斯不进入抽取池）")
                .translation("cyvalix.config.linked.enableEmcContent").define("enableEmcContent", true);
        ENABLE_EMC_HEXTECH = b.comment("ProjectE·海克斯：控制等价交换海克斯（点石成金/商贾之道/财富之力）是否进入抽取池")
                .translation("cyvalix.config.linked.enableEmcHextech").define("enableEmcHextech", true);

        // ===== 内置 DLC 总开关（随本模组分发的 DLC 包）=====
        DLC_NIYUAN_ENABLED = b.comment("内置 DLC·逆原：启用「逆原」猎场增幅海克斯（借鉴逆战原点猎场增幅：狂战/游击/壁垒三系羁绊 + 全局强化，含组合羁绊）")
                .translation("cyvalix.config.dlc.builtin_niyuan").define("enableDlcNiyuan", true);
        DLC_ARAM_ENABLED = b.comment("内置 DLC·大乱斗：启用 20 个海克斯大乱斗套装海克斯（云顶式 9 套羁绊成员与专属机制，非原版玩法扩展，可独立关闭）")
                .translation("cyvalix.config.dlc.builtin_aram").define("enableDlcAram", true);
        DLC_CLASS_ENABLED = b.comment("内置 DLC·职业：启用职业系海克斯（锻造神子等按职业玩法分流的成长型海克斯；合成装备时叠层，非原版玩法扩展，可独立关闭）")
                .translation("cyvalix.config.dlc.builtin_class").define("enableDlcClass", true);
        // Closes linked, which therefore also holds the three DLC switches defined just above.
        b.pop();

        // ===== 世界海克斯：全服共享的全局增强/诅咒体系，第二页签进入抽取 =====
        b.comment("世界海克斯：全服共享的全局增强/诅咒体系（背包第二页签进入；抽取消耗经验、取消消耗晶币）")
                .translation("cyvalix.config.cat.world").push("world");
        // The file key is world.enabled, a short name kept apart from other keys only by its world
        // section. Per its description, turning it off keeps world hexes that are already active.
        WORLD_ENABLED = b.comment("世界海克斯总开关（关闭后无法抽取/取消，已生效的保留）")
                .translation("cyvalix.config.world.enabled").define("enabled", true);
        // Range 10 to 1000000, default 2000, five times the default personal draw cost of 400.
        WORLD_DRAW_XP = b.comment("世界海克斯抽取一次消耗的经验点数（创世契约等 draw_cost 效果可再打折）")
                .translation("cyvalix.config.world.drawXp").defineInRange("drawXp", 2000, 10, 1000000);
        WORLD_CANCEL_COIN = b.comment("取消一个世界海克斯消耗的晶币代价")
                .translation("cyvalix.config.world.cancelCoin").defineInRange("cancelCoin", 800, 0, 100000);
        WORLD_MAX_PER_CATEGORY = b.comment("每个分类（通用/友好/中立/敌对）同时最多激活的世界海克斯数量（0=无限制；v0.6.16 起默认 16，范围放宽 0~9999）")
                .translation("cyvalix.config.world.maxPerCategory").defineInRange("maxPerCategory", 16, 0, 9999);
        b.pop();

        // ===== 锻造与叠层规则（服务端生效）=====
        b.comment("v0.6.0 锻造与叠层规则（服务端生效）")
                .translation("cyvalix.config.cat.v060").push("v060");
        // Defaults to 25, which the description ties to the armor level where the standard
        // reduction stops growing. Range 0 to 200.
        EXTRA_ARMOR_THRESHOLD = b.comment("额外护甲减伤阈值：护甲超过该值（原版满减伤约 25 点）的部分才享受额外减伤")
                .translation("cyvalix.config.v060.extraArmorThreshold").defineInRange("extraArmorThreshold", 25.0, 0.0, 200.0);
        EXTRA_ARMOR_PER_POINT = b.comment("额外护甲减伤：超出阈值的每点护甲提供 X% 减伤（独立乘区，与护甲曲线相乘）")
                .translation("cyvalix.config.v060.extraArmorPerPoint").defineInRange("extraArmorPerPoint", 0.5, 0.0, 5.0);
        // Range 0 to 80 percent, default 25. Extra reduction from EXTRA_ARMOR_PER_POINT stops
        // growing once this cap is reached.
        EXTRA_ARMOR_CAP = b.comment("额外护甲减伤上限（%）")
                .translation("cyvalix.config.v060.extraArmorCap").defineInRange("extraArmorCap", 25.0, 0.0, 80.0);
        // defineEnum stores a constant name, so the file value must name STACK or BEST_ONLY.
        // Renaming either constant would make stored values invalid.
        FORGE_DUPLICATE_RULE = b.comment("同词条锻造叠加规则：STACK=无上限叠加（默认）；BEST_ONLY=同名词条仅保留最高档位（低档重复自动回收）")
                .translation("cyvalix.config.v060.forgeDuplicateRule").defineEnum("forgeDuplicateRule", DuplicateRule.STACK);
        RANDOM_GIFT_FILTER_LOW = b.comment("随机馈赠过滤低价值物品（服务端生效，默认关闭=保持原版+全部模组全物品池；开启后过滤泥土/圆石/原木/羊毛/陶瓦等建材装饰类原版低价值物品，模组物品不判定）")
                .translation("cyvalix.config.v060.randomGiftFilterLow").define("randomGiftFilterLow", false);
        // At the default 0.85, about 85 of every 100 gifts come from vanilla items on average. The
        // endpoints 0 and 1 force a single pool, and an empty chosen pool falls back to the whole
        // pool.
        RANDOM_GIFT_VANILLA_CHANCE = b.comment("随机馈赠抽到原版（minecraft）物品的概率（默认 0.85=85% 原版，其余 15% 为其他模组物品；击杀馈赠与任务馈赠共用；0=全部模组物品，1=全部原版物品；选中子池为空时自动回退整池）")
                .translation("cyvalix.config.v060.randomGiftVanillaChance").defineInRange("randomGiftVanillaChance", 0.85, 0.0, 1.0);
        // The file key forgeMultiplierSilver differs from the field name. The three multipliers
        // are independent, so gold is not forced to stay above silver.
        FORGE_MULT_SILVER = b.comment("白银锻造倍率（服务端生效，默认 1.0；修改后 tooltip 实际加成随之变化）")
                .translation("cyvalix.config.v060.forgeMultSilver").defineInRange("forgeMultiplierSilver", 1.0, 0.1, 5.0);
        FORGE_MULT_GOLD = b.comment("黄金锻造倍率（服务端生效，默认 2.0；修改后 tooltip 实际加成随之变化）")
                .translation("cyvalix.config.v060.forgeMultGold").defineInRange("forgeMultiplierGold", 2.0, 0.1, 5.0);
        FORGE_MULT_PRISMATIC = b.comment("棱彩锻造倍率（服务端生效，默认 4.0；修改后 tooltip 实际加成随之变化）")
                .translation("cyvalix.config.v060.forgeMultPrismatic").defineInRange("forgeMultiplierPrismatic", 4.0, 0.1, 5.0);
        // Range 0.1 to 10.0. Per the description, a kill worth 2 stacks yields 2 × 1.5 = 3 at a
        // multiplier of 1.5.
        PERMANENT_STACK_MULT = b.comment("永久叠层全局获取倍率（服务端生效，默认 1.0；叠角龙/世界海克斯等永久叠层海克斯击杀获取层数 × 该倍率）")
                .translation("cyvalix.config.v060.permanentStackMult").defineInRange("permanentStackGlobalMultiplier", 1.0, 0.1, 10.0);
        // Here 0 does not mean unlimited. Per the description, 0 leaves the cap to the bond
        // mechanism with a base of 200, while any value from 1 to 9999 fixes the cap and ignores
        // those bond steps.
        PERMANENT_STACK_CAP = b.comment("永久叠层生效上限（服务端生效，默认 0=机制决定：无羁绊基础 200，叠层之源 2/4/6/8/10 件逐档放宽到 400/600/800/1000/无上限；填 >0 则锁死为固定上限，锁定时羁绊解锁不生效；原 0=无限制语义已变更）")
                .translation("cyvalix.config.v060.permanentStackCap").defineInRange("permanentStackGlobalCap", 0, 0, 9999);
        EQUIP_GOLD_COST = b.comment("黄金装备购买费用（晶币；原硬编码 2500，现可配置）")
                .translation("cyvalix.config.v060.equipGoldCost").defineInRange("equipGoldCost", 2500, 0, 1000000);
        EQUIP_PRISMATIC_COST = b.comment("棱彩装备购买费用（晶币；原硬编码 4000，现可配置）")
                .translation("cyvalix.config.v060.equipPrismaticCost").defineInRange("equipPrismaticCost", 4000, 0, 1000000);
        STACK_DRAKE_MULT = b.comment("叠角龙每级永久叠层加成（默认 0.75 = 每级 +75%，1 级 1.75×/2 级 2.5×/3 级 3.25×；原硬编码 0.75，现可配置）")
                .translation("cyvalix.config.v060.stackDrakeMult").defineInRange("stackDrakeMult", 0.75, 0.0, 3.0);
        // Range 0 to 9999, default 99. A value of 0 is legal.
        FORGE_SLOT_MAX = b.comment("棱彩锻造器『栏位扩展』词条可叠加上限（默认 99，范围 0~9999；原硬编码 99，现可配置）")
                .translation("cyvalix.config.v060.forgeSlotMax").defineInRange("forgeSlotMax", 99, 0, 9999);
        // Range 0.0 to 10.0, so 0 scales this equipment-count bonus to nothing.
        EQUIP_COUNT_MULT = b.comment("六神装加成倍率：装备海克斯按已装备件数给予的全局攻击/护甲/生命加成系数（默认 1.0；原硬编码，现可配置）")
                .translation("cyvalix.config.v060.equipCountMult").defineInRange("equipCountMult", 1.0, 0.0, 10.0);
        // The range reaches 100_000_000, so any display cap can be set. 0 leaves values unclamped,
        // and per the description the clamp affects display only.
        ATTR_DISPLAY_CAP = b.comment("玩家属性显示安全钳（默认 0=关闭；开启后钳玩家自身最大生命/护甲/韧性到该值，防整合包血量 HUD 渲染溢出；仅防显示问题，不影响减伤公式）")
                .translation("cyvalix.config.v060.attrDisplayCap").defineInRange("attrDisplayCap", 0, 0, 100_000_000);
        IRONS_EFFECT_MULT = b.comment("法术联动效果全局倍率（所有法术海克斯/装备事件效果基础值 × 该倍率；默认 1.0，调大更爽）")
                .translation("cyvalix.config.v060.ironsEffectMult").defineInRange("ironsEffectMult", 1.0, 0.0, 10.0);
        // The lower bound of 1.0 keeps a spell crit from dealing less than a normal hit. Default
        // 1.75.
        IRONS_CRIT_MULT = b.comment("法术暴击倍率（暴击符文/影焰等触发法术暴击时的伤害倍率，默认 1.75）")
                .translation("cyvalix.config.v060.ironsCritMult").defineInRange("ironsCritMult", 1.75, 1.0, 5.0);
        // Range 0.01 to 1.0. At the default 0.30, a target with 100 max health qualifies once it
        // drops below 30.
        IRONS_EXECUTE_THRESHOLD = b.comment("斩杀阈值（目标当前生命低于最大生命该比例时触发斩杀增伤，默认 0.30=30%）")
                .translation("cyvalix.config.v060.ironsExecuteThreshold").defineInRange("ironsExecuteThreshold", 0.30, 0.01, 1.0);
        // Kept separate from IRONS_EXECUTE_THRESHOLD and capped at 0.2. At the default 0.15, a
        // target with 100 max health qualifies once it drops below 15.
        EXECUTE_THRESHOLD = b.comment("海克斯斩杀阈值（目标当前生命低于最大生命该比例时触发斩杀增伤，默认 0.15=15%，原硬编码 20%；上限 0.2=总处决最高 20%；调低=更难斩杀）")
                .translation("cyvalix.config.v060.executeThreshold").defineInRange("executeThreshold", 0.15, 0.01, 0.2);
        // Using the formula in the description with the default weights 0.5 and 1.0, a key value
        // of 0.02 against a target at 40 of 100 health adds 100 × 0.02 × 0.5 + 40 × 0.02 × 1.0 =
        // 1.8 damage.
        EXECUTE_PCT_MAX_WEIGHT = b.comment("百分比削血·最大生命部分权重（命中追加伤害 = 目标最大生命×键值×此权重 + 目标当前生命×键值×下项权重；默认 0.5）")
                .translation("cyvalix.config.v060.executePctMaxWeight").defineInRange("executePctMaxWeight", 0.5, 0.0, 3.0);
        EXECUTE_PCT_CUR_WEIGHT = b.comment("百分比削血·当前生命部分权重（默认 1.0）")
                .translation("cyvalix.config.v060.executePctCurWeight").defineInRange("executePctCurWeight", 1.0, 0.0, 3.0);
        // The translation key uses a v0912 prefix, but the file key is v060.executeCap because it
        // is defined in the v060 section. Range 0.05 to 0.4.
        EXECUTE_CAP = b.comment("处决增伤默认上限（execute 与 spell_execute 合计封顶，默认 0.2=20%；调低=更难堆满）")
                .translation("cyvalix.config.v0912.executeCap").defineInRange("executeCap", 0.2, 0.05, 0.4);
        // Per the description, 0 is a marker that selects the built-in 40 percent. Any value above
        // 0, up to 1.0, replaces it.
        EXECUTE_CAP_BREAK = b.comment("处决增伤突破上限（持有特殊棱彩海克斯「破限处决」后生效；0 表示按内置 40%，填 0.1~1.0 则按填的）")
                .translation("cyvalix.config.v0912.executeCapBreak").defineInRange("executeCapBreak", 0.0, 0.0, 1.0);
        // Range 0.0 to 1.0. Per the description, the value is fed into the linked mod's cast-time
        // attribute for each level.
        IRONS_CAST_HASTE = b.comment("迅捷吟唱每级施法速度（注入 Iron's 施法时间缩减属性，默认 0.08=每级 -8% 施法时间）")
                .translation("cyvalix.config.v060.ironsCastHaste").defineInRange("ironsCastHaste", 0.08, 0.0, 1.0);
        IRONS_MANA_MAX = b.comment("魔力储备每级魔力上限（注入 Iron's 魔力上限属性，默认 4/级）")
                .translation("cyvalix.config.v060.ironsManaMax").defineInRange("ironsManaMax", 4.0, 0.0, 1000.0);
        IRONS_MANA_REGEN = b.comment("法力涌泉每级魔力回复（注入 Iron's 魔力回复属性，默认 0.5/级）")
                .translation("cyvalix.config.v060.ironsManaRegen").defineInRange("ironsManaRegen", 0.5, 0.0, 100.0);
        // The four linked-group effect multipliers share the range 0.0 to 10.0 and default to 1.0,
        // so 0 scales a group's effects to nothing.
        IAF_EFFECT_MULT = b.comment("冰与火联动效果全局倍率（所有冰与火海克斯/装备事件效果 × 该倍率，默认 1.0）")
                .translation("cyvalix.config.v060.iafEffectMult").defineInRange("iafEffectMult", 1.0, 0.0, 10.0);
        AC_EFFECT_MULT = b.comment("Alex's Caves 联动效果全局倍率（默认 1.0）")
                .translation("cyvalix.config.v060.acEffectMult").defineInRange("acEffectMult", 1.0, 0.0, 10.0);
        TF_EFFECT_MULT = b.comment("暮色森林联动效果全局倍率（默认 1.0）")
                .translation("cyvalix.config.v060.tfEffectMult").defineInRange("tfEffectMult", 1.0, 0.0, 10.0);
        AM_EFFECT_MULT = b.comment("Alex's Mobs 联动效果全局倍率（默认 1.0）")
                .translation("cyvalix.config.v060.amEffectMult").defineInRange("amEffectMult", 1.0, 0.0, 10.0);
        // At the default 256, 1024 EMC converts to 1024 / 256 = 4 coins. The range starts at 1.0,
        // so at least 1 EMC is charged per coin.
        EMC_COIN_RATE = b.comment("EMC 折算晶币汇率：多少 EMC 换 1 晶币（默认 256 = 1 铁锭 256 EMC = 1 晶币；材质通道同锚：铁1 铜2 金8 钻32 绿64 下界合金224。EMC 通道与等价交换海克斯共用此汇率）")
                .translation("cyvalix.config.v060.emcCoinRate").defineInRange("emcCoinRate", 256.0, 1.0, 1_000_000.0);
        // Defined in the v060 section, though its translation key uses v097. With the default 20,
        // a level 2 quest hex gives 40 base coins before the bounty and coin_bonus factors.
        QUEST_REWARD_BASE_COINS = b.comment("FTB Quests 任务完成联动奖励：每 1 级 quest 海克斯的基础晶币（再叠加 bounty 悬赏晶币 / coin_bonus 财源倍率）")
                .translation("cyvalix.config.v097.questRewardBaseCoins").defineInRange("questRewardBaseCoins", 20, 0, 100000);
        QUEST_REWARD_BASE_XP = b.comment("FTB Quests 任务完成联动奖励：每 1 级 quest 海克斯的基础经验值（再叠加 xp_bonus 学识倍率）")
                .translation("cyvalix.config.v097.questRewardBaseXp").defineInRange("questRewardBaseXp", 20, 0, 100000);
        // Defined on b, so it is a common setting, while the tip cap, merge and count options live
        // in CLIENT_SPEC. The 500 ms window appears only in the description text.
        PERF_TIP_THROTTLE = b.comment("提示广播节流（服务端生效，默认开启：同玩家同文本 500ms 内只发 1 条，击杀/入账狂刷时自动去重，防联机卡顿）")
                .translation("cyvalix.config.v060.perfTipThrottle").define("perfTipThrottle", true);
        CRAFT_BONUS_ENABLED = b.comment("概率合成多产总开关（服务端生效，默认开启：合成时概率额外多产出，可关闭）")
                .translation("cyvalix.config.craft.bonusEnabled").define("craftBonusEnabled", true);
        CRAFT_BONUS_CHANCE = b.comment("合成额外多产触发概率（默认 0.15=15%；0=关闭多产）")
                .translation("cyvalix.config.craft.bonusChance").defineInRange("craftBonusChance", 0.15, 0.0, 1.0);
        CRAFT_BONUS_COUNT = b.comment("合成额外多产份数（默认 1 份；叠加不超过物品最大堆叠数）")
                .translation("cyvalix.config.craft.bonusCount").defineInRange("craftBonusCount", 1, 1, 64);
        // Defaults to true. Per the description, turning it off lets absorption shields grow past
        // max health.
        SHIELD_CAP = b.comment("护盾上限（服务端生效，默认开启：吸收护盾不超过最大生命；关闭=无上限，溢出转盾会持续累积，可能出现无法被击杀）")
                .translation("cyvalix.config.v0925.shieldCap").define("shieldCap", true);
        // Closes v060 before the storage section opens at the root.
        b.pop();

        // ===== 存储联动：海克斯产物进入背包/仓储的优先级 =====
        b.comment("存储联动：海克斯产物进入背包/仓储的优先级（数字小的先放入，0~9；相同数字按 超越维度→精妙背包→精致存储→玩家背包 兜底）")
                .translation("cyvalix.config.cat.storage").push("storage");
        // The defaults 1, 2, 3 and 4 make the configured order match the tie-break order in the
        // section description.
        STORAGE_ORDER_BD = b.comment("超越维度优先级（默认 1：第一顺位）")
                .translation("cyvalix.config.storage.orderBd").defineInRange("orderBeyondDimensions", 1, 0, 9);
        STORAGE_ORDER_SB = b.comment("精妙背包优先级（默认 2）")
                .translation("cyvalix.config.storage.orderSb").defineInRange("orderSophisticatedBackpacks", 2, 0, 9);
        STORAGE_ORDER_RS = b.comment("精致存储优先级（默认 3）")
                .translation("cyvalix.config.storage.orderRs").defineInRange("orderRefinedStorage", 3, 0, 9);
        STORAGE_ORDER_BAG = b.comment("玩家背包优先级（默认 4：最后兜底）")
                .translation("cyvalix.config.storage.orderBag").defineInRange("orderPlayerInventory", 4, 0, 9);
        // The last pop on b. The stack is back at the root, so the common spec can be built next.
        b.pop();
        // Everything defined on b up to here belongs to COMMON_SPEC. The clientBuilder below starts a
        // separate spec with its own file, and nothing is shared between them.
        COMMON_SPEC = b.build();

        // ===== Client =====
        ForgeConfigSpec.Builder clientBuilder = new ForgeConfigSpec.Builder();
        // Client keys from here sit at the root of the client file until keepOnDeath is pushed.
        UI_SCALE = clientBuilder.comment("UI缩放倍率").translation("cyvalix.config.client.uiScale").defineInRange("uiScale", 1.0, 0.5, 2.0);
        PARTICLES_ENABLED = clientBuilder.comment("抽取/入账特效开关").translation("cyvalix.config.client.particlesEnabled").define("particlesEnabled", true);
        // Defaults to true. Per its description, false closes the screen after a draw or forge
        // finishes.
        KEEP_WORKSHOP_OPEN = clientBuilder.comment("抽取/锻造完成后返回工坊界面（默认开启，方便连续抽取；关闭则完成后直接关闭界面）")
                .translation("cyvalix.config.client.keepWorkshopOpen").define("keepWorkshopOpen", true);
        CONFIRM_SELECT = clientBuilder.comment("三选一需确认选择（默认开启，防手滑：点卡片仅选中，点确认选择才生效；关闭=点卡片直接选择）")
                .translation("cyvalix.config.client.confirmSelect").define("confirmSelect", true);
        // Opens keepOnDeath in the client spec. The four switches defined next all default to
        // false.
        clientBuilder.comment("死亡保留（客户端配置为主：主菜单即可设置并保存，进世界即生效；服务端 gamerule 任一开启即保留）")
                .translation("cyvalix.config.cat.keepOnDeath").push("keepOnDeath");
        KEEP_DEATH_HEXES = clientBuilder.comment("死亡保留海克斯").translation("cyvalix.config.client.keepDeathHexes").define("keepDeathHexes", false);
        KEEP_DEATH_FORGES = clientBuilder.comment("死亡保留锻造属性").translation("cyvalix.config.client.keepDeathForges").define("keepDeathForges", false);
        KEEP_DEATH_EQUIPS = clientBuilder.comment("死亡保留装备").translation("cyvalix.config.client.keepDeathEquips").define("keepDeathEquips", false);
        KEEP_DEATH_COINS = clientBuilder.comment("死亡保留晶币").translation("cyvalix.config.client.keepDeathCoins").define("keepDeathCoins", false);
        // Closes keepOnDeath, so the HUD section opened next is a sibling rather than nested
        // inside it.
        clientBuilder.pop();
        // Opens v060hud. It shares the v060 prefix with a common section, but belongs to the
        // separate client spec, so its keys do not clash with common keys.
        clientBuilder.comment("HUD 优化：滚动提示显示与位置（客户端生效；可在配置界面的 HUD 优化分组调整）")
                .translation("cyvalix.config.cat.v060hud").push("v060hud");
        TIP_ENABLED = clientBuilder.comment("滚动提示总开关（默认开启：随机馈赠/入账等滚动消息；关闭后不再显示）")
                .translation("cyvalix.config.v060.tipEnabled").define("tipEnabled", true);
        TIP_ADJUST_MODE = clientBuilder.comment("提示拖动调整模式（默认关闭：开启后回到游戏，鼠标按住提示区域即可拖动位置，松开自动保存；调好后再关闭本项）")
                .translation("cyvalix.config.v060.tipAdjustMode").define("tipAdjustMode", false);
        TIP_X = clientBuilder.comment("滚动提示左上角 X 偏移（屏幕像素，默认 8；也可用拖动调整模式修改）")
                .translation("cyvalix.config.v060.tipX").defineInRange("tipX", 8, 0, 4000);
        TIP_Y = clientBuilder.comment("滚动提示左上角 Y 偏移（屏幕像素，默认 34；也可用拖动调整模式修改）")
                .translation("cyvalix.config.v060.tipY").defineInRange("tipY", 34, 0, 4000);
        // Defaults to false. Per its description, turning it on replaces the standard health bar
        // rather than adding a second one.
        HP_ENABLED = clientBuilder.comment("海克斯风简易血条（默认关闭；开启后取代原版血条——原版生命条不再显示，屏幕显示「当前生命/生命上限」方框）")
                .translation("cyvalix.config.v060.hpEnabled").define("hpEnabled", false);
        HP_X = clientBuilder.comment("血条 X 偏移（默认 0=自动右上角；填正数用自定义值）")
                .translation("cyvalix.config.v060.hpX").defineInRange("hpX", 0, 0, 4000);
        HP_Y = clientBuilder.comment("血条 Y 偏移（默认 0=自动；填正数用自定义值）")
                .translation("cyvalix.config.v060.hpY").defineInRange("hpY", 0, 0, 4000);
        PERF_TIP_CAP = clientBuilder.comment("滚动提示队列上限（默认 6；0=不限制。超过上限自动清出最旧提示，狂刷时只保留最近 N 条，防提示堆叠卡顿）")
                .translation("cyvalix.config.v060.perfTipCap").defineInRange("perfTipCap", 6, 0, 100);
        PERF_TIP_DEDUP = clientBuilder.comment("滚动提示同文本合并（默认开启：连续相同的提示合并为「文本 ×N」，不再逐条刷屏）")
                .translation("cyvalix.config.v060.perfTipDedup").define("perfTipDedup", true);
        PERF_TIP_MAX = clientBuilder.comment("滚动提示同屏最大条数（默认 5；1~8。队列中同时显示在屏幕上的最多条数）")
                .translation("cyvalix.config.v060.perfTipMax").defineInRange("perfTipMax", 5, 1, 8);
        TAB_X = clientBuilder.comment("背包页签 X 偏移（默认 0=自动贴容器右上；填正数用自定义值，可用界面布局编辑器拖动）")
                .translation("cyvalix.config.v070.tabX").defineInRange("tabX", 0, 0, 4000);
        TAB_Y = clientBuilder.comment("背包页签 Y 偏移（默认 0=自动容器上方 28px；填正数向下移，用界面布局编辑器拖动）")
                .translation("cyvalix.config.v070.tabY").defineInRange("tabY", 0, 0, 4000);
        // Closes v060hud, leaving clientBuilder at its root for the build that follows.
        clientBuilder.pop();
        // Built apart from COMMON_SPEC, so these values are loaded on their own, independent of
        // the common settings.
        CLIENT_SPEC = clientBuilder.build();
    }
}
