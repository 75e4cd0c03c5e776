<%def name="greet(who, greeting)">
    <p>${greeting}, ${who}!</p>
</%def>
