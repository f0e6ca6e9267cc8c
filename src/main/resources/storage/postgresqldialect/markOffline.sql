update assaabloy_core_accesspoint set dsr_online = false
