-- What a game writes: load the plug-in, give it a listener, and call each of its functions.
local vungle = require "plugin.vungle"

local function listener(event)
    print("event: " .. tostring(event))
end

print("init", vungle.init("example-app-id", false, listener))
print("init again", vungle.init("example-app-id", false, listener))
print("isVideoAvailable", vungle.isVideoAvailable(true))
print("setMuted", vungle.setMuted(true))
print("show", vungle.show(true))
print("show with no ad", vungle.show(false))
print("isVideoAvailable", vungle.isVideoAvailable(true))
