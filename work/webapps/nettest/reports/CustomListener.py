# Robot Framework listener (API 2) that NTBatsExecutor passes to robot: one console line per
# test, "<test name> : PASS" or "<test name> : FAIL - <message>", which the executor parses.
ROBOT_LISTENER_API_VERSION = 2


def end_test(name, attrs):
    line = "%s : %s" % (name, attrs["status"])
    if attrs.get("message"):
        line += " - " + attrs["message"]
    print(line, flush=True)
