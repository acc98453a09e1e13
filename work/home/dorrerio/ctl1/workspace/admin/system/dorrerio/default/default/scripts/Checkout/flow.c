void flow()
{
    ns_browser ("Checkout",
        "browserurl=http://shop/checkout");
    ns_page_think_time(0);
    ns_button ("Checkout",
        "action=click",
        "csspath=#checkout");
}
