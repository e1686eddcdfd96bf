package com.lanriza.vpn.v2ray.models

/**
 * One stored server: the outbound the proxy core connects through, named by [remarks].
 */
class Config(val configType: EConfigType) {
    var remarks: String = ""
    var outboundBean: OutboundBean? = OutboundBean(configType.protocolName)

    class OutboundBean(val protocol: String) {
        var settings: SettingsBean? = SettingsBean()
        var streamSettings: StreamSettingsBean = StreamSettingsBean()
    }

    class SettingsBean {
        var servers: List<ServerBean>? = listOf(ServerBean())
    }

    // password and method are Shadowsocks'; id and flow are the VLESS user's.
    class ServerBean {
        var address: String = ""
        var port: Int = 0
        var password: String = ""
        var method: String = ""
        var id: String = ""
        var flow: String = ""
    }

    class StreamSettingsBean {
        var network: String = "tcp"
        var security: String = ""
        var serverName: String = ""
        var fingerprint: String = ""
        var publicKey: String = ""
        var shortId: String = ""
        var spiderX: String = ""
    }

    companion object {
        fun create(type: EConfigType): Config = Config(type)
    }
}
