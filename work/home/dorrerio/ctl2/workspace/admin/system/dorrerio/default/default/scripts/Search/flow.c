void flow()
{
    ns_browser ("Search",
        "browserurl=http://shop/search");
    ns_page_think_time(0);
    ns_button ("Search",
        "action=click",
        "csspath=#search-btn");
}
