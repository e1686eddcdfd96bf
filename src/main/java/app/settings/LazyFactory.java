/*
 * Builds values on demand for Kotlin Lazy delegates: each instance holds an id, and invoke
 * switches on it to produce one value. Most ids open an MMKV key-value store by name in mode 2,
 * MMKV's multi-process mode, and several ids lead to the same store name. The other ids build a
 * network request, a JSON request template or preset routing lists. The id is final and invoke
 * takes no other input, so a given instance always builds the same kind of value.
 */
package app.settings;

import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.tencent.mmkv.MMKV;

import app.model.RoutingItem;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Lazy initializers shared by several classes; the id picks which value is built.
 */
public final class LazyFactory implements Function0<Object> {
    /**
     * Selects the branch in invoke. Ids 0 to 23 each have a case, and any other value, negative
     * ones included, falls to the default store.
     */
    public final int id;

    public LazyFactory(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Ids that share a store name return handles to the same MMKV store. Data written through
        // one id is therefore seen through every other id with that name.
        switch (this.id) {
            case 0: {
                return MMKV.mmkvWithID("MAIN", 2);
            }
            case 1:
                return MMKV.mmkvWithID("SETTING", 2);
            case 2:
                return MMKV.mmkvWithID("MAIN", 2);
            case 3: {
                return MMKV.mmkvWithID("SETTING", 2);
            }
            case 4: {
                // Only unrestricted networks with internet access match.
                return new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build();
            }
            case 5:
                return MMKV.mmkvWithID("MAIN", 2);
            case 6:
                return MMKV.mmkvWithID("SETTING", 2);
            case 7:
                return MMKV.mmkvWithID("SERVER_RAW", 2);
            case 8:
                return MMKV.mmkvWithID("SETTING", 2);
            // JSON text for a GET request header template: two User-Agent strings, gzip/deflate
            // encoding, keep-alive and no-cache. It is returned as a raw string and is not parsed
            // here.
            case 9: {
                return "{\"version\":\"1.1\",\"method\":\"GET\",\"headers\":{\"User-Agent\":[\"Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36\",\"Mozilla/5.0 (iPhone; CPU iPhone OS 10_0_2 like Mac OS X) AppleWebKit/601.1 (KHTML, like Gecko) CriOS/53.0.2785.109 Mobile/14A456 Safari/601.1.46\"],\"Accept-Encoding\":[\"gzip, deflate\"],\"Connection\":[\"keep-alive\"],\"Pragma\":\"no-cache\"}}";
            }
            case 10: {
                return MMKV.mmkvWithID("SETTING", 2);
            }
            // Preset routing items keyed by top-level domain. Each regexp rule is anchored at the
            // end of the host, so regexp:.*\.com$ matches a.b.com but not com.example.org. Some
            // items add geosite category rules beside the regexp. The last item has a Cyrillic
            // label, but its rule matches the ASCII (punycode) form of that domain.
            case 11: {
                return CollectionsKt.listOf(new RoutingItem("*.com", CollectionsKt.listOf("regexp:.*\\.com$")), new RoutingItem("*.net", CollectionsKt.listOf("regexp:.*\\.net$")), new RoutingItem("*.by", CollectionsKt.listOf("regexp:.*\\.by$")), new RoutingItem("*.cn", CollectionsKt.listOf("regexp:.*\\.cn$", "geosite:cn", "geosite:geolocation-cn")), new RoutingItem("*.ir", CollectionsKt.listOf("regexp:.*\\.ir$", "geosite:category-ir")), new RoutingItem("*.kz", CollectionsKt.listOf("regexp:.*\\.kz$")), new RoutingItem("*.ua", CollectionsKt.listOf("regexp:.*\\.ua$")), new RoutingItem("*.uk", CollectionsKt.listOf("regexp:.*\\.uk$")), new RoutingItem("*.su", CollectionsKt.listOf("regexp:.*\\.su$")), new RoutingItem("*.ru", CollectionsKt.listOf("regexp:.*\\.ru$")), new RoutingItem("*.рф", CollectionsKt.listOf("regexp:.*\\.xn--p1ai$")));
            }
            // Preset routing items keyed by service name. Each rule is either a geosite category
            // tag or a plain domain, and one item may carry several rules, for example two domains
            // in one entry.
            case 12: {
                return CollectionsKt.listOf(new RoutingItem("Amazon", CollectionsKt.listOf("geosite:amazon")), new RoutingItem("Avito", CollectionsKt.listOf("avito.ru", "avito.st")), new RoutingItem("Baidu", CollectionsKt.listOf("geosite:baidu")), new RoutingItem("Discord", CollectionsKt.listOf("geosite:discord")), new RoutingItem("Google", CollectionsKt.listOf("geosite:google")), new RoutingItem("Instagram", CollectionsKt.listOf("geosite:instagram")), new RoutingItem("Netflix", CollectionsKt.listOf("geosite:netflix")), new RoutingItem("Ozon", CollectionsKt.listOf("ozon.ru")), new RoutingItem("SberBank", CollectionsKt.listOf("sberbank.ru")), new RoutingItem("Spotify", CollectionsKt.listOf("geosite:spotify")), new RoutingItem("Steam", CollectionsKt.listOf("geosite:steam")), new RoutingItem("Telegram", CollectionsKt.listOf("geosite:telegram")), new RoutingItem("T-Bank", CollectionsKt.listOf("tbank.ru", "tinkoff.ru")), new RoutingItem("TikTok", CollectionsKt.listOf("geosite:tiktok")), new RoutingItem("Twitch", CollectionsKt.listOf("geosite:twitch")), new RoutingItem("VK", CollectionsKt.listOf("geosite:vk")), new RoutingItem("Viber", CollectionsKt.listOf("viber.com")), new RoutingItem("WhatsApp", CollectionsKt.listOf("geosite:whatsapp")), new RoutingItem("WildBerries", CollectionsKt.listOf("wildberries.ru")), new RoutingItem("Yandex", CollectionsKt.listOf("geosite:yandex")), new RoutingItem("YouTube", CollectionsKt.listOf("geosite:youtube")));
            }
            case 13: {
                return MMKV.mmkvWithID("SETTING", 2);
            }
            case 14:
                return MMKV.mmkvWithID("SETTING", 2);
            case 15:
                return MMKV.mmkvWithID("SETTING", 2);
            case 16:
                return MMKV.mmkvWithID("SETTING", 2);
            case 17:
                return MMKV.mmkvWithID("SETTING", 2);
            case 18:
                return MMKV.mmkvWithID("MAIN", 2);
            case 19:
                return MMKV.mmkvWithID("SETTING", 2);
            case 20:
                return MMKV.mmkvWithID("SERVER_RAW", 2);
            case 21:
                return MMKV.mmkvWithID("MAIN", 2);
            case 22:
                return MMKV.mmkvWithID("SETTING", 2);
            case 23:
                return MMKV.mmkvWithID("SERVER_CONFIG", 2);
            // Catch-all: id 24 and any id outside 0 to 23 open this store, so an unexpected id
            // gets this store instead of failing.
            default:
                return MMKV.mmkvWithID("SERVER_AFF", 2);
        }
    }
}
