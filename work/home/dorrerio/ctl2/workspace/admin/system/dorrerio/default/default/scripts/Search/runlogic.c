int runlogic()
{
    UPDATE_USER_FLOW_COUNT(1)
    flow();
}
